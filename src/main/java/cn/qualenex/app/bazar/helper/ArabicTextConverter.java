/*
 * Converts a string into Unicode presentation-form characters in one pass. For each character it
 * works out whether it joins the character before it (that one is in joins) and the one after it
 * (that one is in allchars). A switch on the character's position in allchars then picks the form.
 * Letters with four forms use both flags, and letters with two forms use only the previous-side
 * flag. The output starts with a right-to-left embedding mark, and a chain of replacements then
 * merges lam-alef pairs into ligatures and rewrites or drops punctuation. Everything is static and
 * holds no state between calls.
 */
package cn.qualenex.app.bazar.helper;

/**
 * Converts Uyghur letters into their Arabic presentation forms.
 */
public class ArabicTextConverter {

	// letters that have contextual presentation forms; position + 1 selects the case in shape()
	private static String allchars = "\u067e\u0648\u06ad\u06c7\u064a\u062a\u0631\u06d0\u06cb\u0686\u0644\u0643\u06c6\u0642\u062c\u0649\u062e\u06d5\u06af\u0627\u0641\u062f\u0698\u0633\u06be\u0626\u0645\u0646\u0628\u06c8\u063a\u0634\u0632";

	// letters that join to the letter following them
	private static String joins = "\u067e\u06ad\u064a\u062a\u06d0\u0686\u0644\u0643\u0642\u062c\u0649\u062e\u06af\u0641\u0633\u06be\u0626\u0645\u0646\u0628\u063a\u0634";

	public static String shape(String val) {
		// The result always begins with U+202B, the right-to-left embedding mark, so the shaped
		// text is laid out right to left.
		String ret = "\u202b";
		String result;
		if (val == null) {
			// Null input returns this fixed string as it stands, with no leading embedding mark
			// and none of the replacements below.
			result = "\ufea7\ufe8e\ufe97\ufe8e\ufedf\ufbe9\ufed6 \ufedb\ufbdc\ufead\ufbdb\ufedf\ufeaa\ufeef";
		} else {
			for (int i = 0; i < val.length(); i++) {
				boolean joinsPrevious = true;
				boolean joinsNext = true;
				// The first character, or one after a character that is not in joins, has nothing
				// to connect to on its right side.
				if (i == 0 || joins.indexOf(val.charAt(i - 1)) < 0) {
					joinsPrevious = false;
				}
				// The last character, or one before a character without forms, such as a space or
				// digit, gets no forward connection.
				if (i == val.length() - 1 || allchars.indexOf(val.charAt(i + 1)) < 0) {
					joinsNext = false;
				}
				switch (allchars.indexOf(val.charAt(i)) + 1) {
					case 1:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufb59" : "\ufb57");
						} else {
							ret = ret + (joinsNext ? "\ufb58" : "\ufb56");
						}
						break;
					case 2:
						// Two-form letters ignore joinsNext, and because they are not in joins,
						// the character after them always sees joinsPrevious as false.
						ret = ret + (joinsPrevious ? "\ufeee" : "\ufeed");
						break;
					case 3:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufbd6" : "\ufbd4");
						} else {
							ret = ret + (joinsNext ? "\ufbd5" : "\ufbd3");
						}
						break;
					case 4:
						ret = ret + (joinsPrevious ? "\ufbd8" : "\ufbd7");
						break;
					case 5:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufef4" : "\ufef2");
						} else {
							ret = ret + (joinsNext ? "\ufef3" : "\ufef1");
						}
						break;
					case 6:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufe98" : "\ufe96");
						} else {
							ret = ret + (joinsNext ? "\ufe97" : "\ufe95");
						}
						break;
					case 7:
						ret = ret + (joinsPrevious ? "\ufeae" : "\ufead");
						break;
					case 8:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufbe7" : "\ufbe5");
						} else {
							ret = ret + (joinsNext ? "\ufbe6" : "\ufbe4");
						}
						break;
					case 9:
						ret = ret + (joinsPrevious ? "\ufbdf" : "\ufbde");
						break;
					case 10:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufb7d" : "\ufb7b");
						} else {
							ret = ret + (joinsNext ? "\ufb7c" : "\ufb7a");
						}
						break;
					case 11:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufee0" : "\ufede");
						} else {
							ret = ret + (joinsNext ? "\ufedf" : "\ufedd");
						}
						break;
					case 12:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufedc" : "\ufeda");
						} else {
							ret = ret + (joinsNext ? "\ufedb" : "\ufed9");
						}
						break;
					case 13:
						ret = ret + (joinsPrevious ? "\ufbda" : "\ufbd9");
						break;
					case 14:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufed8" : "\ufed6");
						} else {
							ret = ret + (joinsNext ? "\ufed7" : "\ufed5");
						}
						break;
					case 15:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufea0" : "\ufe9e");
						} else {
							ret = ret + (joinsNext ? "\ufe9f" : "\ufe9d");
						}
						break;
					case 16:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufbe9" : "\ufef0");
						} else {
							ret = ret + (joinsNext ? "\ufbe8" : "\ufeef");
						}
						break;
					case 17:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufea8" : "\ufea6");
						} else {
							ret = ret + (joinsNext ? "\ufea7" : "\ufea5");
						}
						break;
					case 18:
						ret = ret + (joinsPrevious ? "\ufeea" : "\ufee9");
						break;
					case 19:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufb95" : "\ufb93");
						} else {
							ret = ret + (joinsNext ? "\ufb94" : "\ufb92");
						}
						break;
					case 20:
						ret = ret + (joinsPrevious ? "\ufe8e" : "\ufe8d");
						break;
					case 21:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufed4" : "\ufed2");
						} else {
							ret = ret + (joinsNext ? "\ufed3" : "\ufed1");
						}
						break;
					case 22:
						ret = ret + (joinsPrevious ? "\ufeaa" : "\ufea9");
						break;
					case 23:
						ret = ret + (joinsPrevious ? "\ufb8b" : "\ufb8a");
						break;
					case 24:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufeb4" : "\ufeb2");
						} else {
							ret = ret + (joinsNext ? "\ufeb3" : "\ufeb1");
						}
						break;
					case 25:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufbad" : "\ufbab");
						} else {
							ret = ret + (joinsNext ? "\ufbac" : "\ufbaa");
						}
						break;
					case 26:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufe8c" : "\ufe8a");
						} else {
							ret = ret + (joinsNext ? "\ufe8b" : "\ufe89");
						}
						break;
					case 27:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufee4" : "\ufee2");
						} else {
							ret = ret + (joinsNext ? "\ufee3" : "\ufee1");
						}
						break;
					case 28:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufee8" : "\ufee6");
						} else {
							ret = ret + (joinsNext ? "\ufee7" : "\ufee5");
						}
						break;
					case 29:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufe92" : "\ufe90");
						} else {
							ret = ret + (joinsNext ? "\ufe91" : "\ufe8f");
						}
						break;
					case 30:
						ret = ret + (joinsPrevious ? "\ufbdc" : "\ufbdb");
						break;
					case 31:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufed0" : "\ufece");
						} else {
							ret = ret + (joinsNext ? "\ufecf" : "\ufecd");
						}
						break;
					case 32:
						if (joinsPrevious) {
							ret = ret + (joinsNext ? "\ufeb8" : "\ufeb6");
						} else {
							ret = ret + (joinsNext ? "\ufeb7" : "\ufeb5");
						}
						break;
					case 33:
						ret = ret + (joinsPrevious ? "\ufeb0" : "\ufeaf");
						break;
					default:
						// characters without presentation forms are kept as they are
						ret = ret + val.charAt(i);
						break;
				}
			}
			// The patterns contain no regex metacharacters, so replaceAll matches them literally.
			// Each lam form that joins forward, followed by the final alef, is collapsed into a
			// single lam-alef ligature. Then "..." becomes a space, the Arabic comma and semicolon
			// become spaces, and the Arabic question mark becomes a period.
			result = ret.replace("...", " ").replaceAll("\ufee0\ufe8e", "\ufefc").replaceAll("\ufedf\ufe8e", "\ufefb")
					.replace("\u060c", " ").replace("\u061b", " ").replace("\u061f", ".")
					.replace("\u0640\u0640\u0640\u0640\u0640", "").replace("\ufbd1", "")
					.replace("\ufbd2 ", "").replace("\u0640", "");
		}
		return result;
	}

}
