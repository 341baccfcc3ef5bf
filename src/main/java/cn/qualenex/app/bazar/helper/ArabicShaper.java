package cn.qualenex.app.bazar.helper;

import java.util.Arrays;

public class ArabicShaper {
	private static char TATWEEL = 0x0640;
	private static char RLE = 0x202b;

	private static char COMMA = ',';
	private static char QUESTION_MARK = '?';

	private static char ARABIC_QUESTION_MARK = 0x061f;
	private static char ARABIC_SEMICOLON = 0x061b;
	private static char SEMICOLON = ';';

	private static char ARABIC_COMMA = 0x060c;

	private static char LAM_ALEF_ISOLATED = 0xfefb;
	private static char LAM_ALEF_FINAL = 0xfefc;

	/**
	 * These values index Letter.forms. Index 0 holds the base code point, and 1 to 4 follow the
	 * table's column order: isolated, final, initial, medial.
	 */
	private static int ISOLATED_FORM = 1;
	private static int FINAL_FORM = 2;
	private static int INITIAL_FORM = 3;
	private static int MEDIAL_FORM = 4;

	private static char RIGHT_JOINING = 1;
	private static char DUAL_JOINING = 2;


	/**
	 * Shaping state lives in instance fields, so a single instance must not shape two strings at
	 * once.
	 */
	LetterTable table = new LetterTable();

	private Letter previous;
	private Letter current;
	private boolean lamAlefJoined = false;

	public String shape(String in) {
		char out[] = in.toCharArray();
		int len = in.length();

		previous = new Letter();
		current = new Letter();
		lamAlefJoined = false;

		if (len == 1) // exactly one letter
		{
			previous = table.lookup(out[0]);

			if (previous.found) {
				out[0] = previous.forms[ISOLATED_FORM];
				previous.form = ISOLATED_FORM;
			}
		} else if (len > 1) // multiple letters
		{

			// set initial form of previous letter
			previous = table.lookup(out[0]);

			if (previous.found) {
				out[0] = previous.forms[INITIAL_FORM];
				previous.form = INITIAL_FORM;
			}

			// -------------- step 1  --------------
			// START loop on input characters

			for (int index = 1; index < len; ++index) {
				current = table.lookup(out[index]);

				// both letters found and they are not a lam followed by an alef

				if(previous.found && current.found && !(previous.isLam && current.isAlef))
                {
                    //  p=rj c=rj
                    if (previous.joinType == RIGHT_JOINING && current.joinType ==RIGHT_JOINING)
                    {
                        // For right-joining letters the table's initial column repeats the
                        // isolated glyph, so this yields an unconnected form.
                        out[index]= current.forms[INITIAL_FORM];
                        current.form=INITIAL_FORM;
                    }
                    //  p=dj c=rj
                    else if (previous.joinType == DUAL_JOINING && current.joinType ==RIGHT_JOINING)
                    {
                        out[index]= current.forms[FINAL_FORM];
                        current.form=FINAL_FORM;
                    }
                    //  p=dj c=dj
                    else if (previous.joinType ==DUAL_JOINING && current.joinType ==DUAL_JOINING)
                    {
                        //  c=last letter so change to final
                        if (index+1 == len)
                        {
                            out[index]= current.forms[FINAL_FORM];
                            current.form=FINAL_FORM;
                        }

                            //  c=not last letter, then change to medial
                        else
                        {
                            out[index]= current.forms[MEDIAL_FORM] ;
                            current.form=MEDIAL_FORM;
                        }
                    }

                    //  p=rj c=dj
                    if (previous.joinType == RIGHT_JOINING && current.joinType ==DUAL_JOINING)
                    {
                        //  c=last letter
                        if (index+1 == len)
                        {
                            out[index]= current.forms[ISOLATED_FORM] ;
                            current.form=ISOLATED_FORM;
                        }
                        //  c=not last letter
                        else
                        {
                            out[index]= current.forms[INITIAL_FORM] ;
                            current.form=INITIAL_FORM;
                        }
                    }

                    //  erase old flag
                    lamAlefJoined=false;

                }


				//  lam followed by alef is replaced by the lam-alef ligature
				else if(previous.found && current.found && previous.isLam && current.isAlef) {

					// The lam's slot becomes an RLE mark and the ligature goes in the alef's slot.
					// The ligature is isolated when the lam started a word and final otherwise.
					if(previous.form == INITIAL_FORM)

						//  c= Lam_Alef_Isolated
					{
						out[index - 1] = RLE;
						out[index] = LAM_ALEF_ISOLATED;
						// Alef is right-joining, so the next letter still starts fresh regardless
						// of this form value.
						current.form = INITIAL_FORM;
					}
					//  c= Lam_Alef_Final
					else {
						out[index - 1] = RLE;
						out[index] = LAM_ALEF_FINAL;
						current.form = INITIAL_FORM;
					}

					// set lam alef joined flag
					lamAlefJoined = true;
				}

//				2- previous found but current not: previous is set to final or isolated
				else if(previous.found && !lamAlefJoined && !current.found) {
					//  p=initial change to isolated
					if(previous.form == INITIAL_FORM) {
						out[index - 1] = previous.forms[ISOLATED_FORM];
						previous.form = ISOLATED_FORM;
					}
					//  p=Medial change to final
					if(previous.form == MEDIAL_FORM) {
						out[index - 1] = previous.forms[FINAL_FORM];
						previous.form = FINAL_FORM;
					}
				}

//				3- else if only current found set to initial or isolated
				else if(!previous.found && current.found) {

					//  c= last letter so change to isolated
					if(index + 1 == len) {
						out[index] = current.forms[ISOLATED_FORM];
						current.form = ISOLATED_FORM;
					}

					//  c=not last letter, then change to initial
					else {
						out[index] = current.forms[INITIAL_FORM];
						current.form = INITIAL_FORM;
					}

				}

//				past the lam alef ligature: erase old flag
				else {
					lamAlefJoined = false;
				}

//				move one step forward
				previous = current;
			}

			// -------------- step 2  --------------
			// END loop on input characters
		}


		// Tatweels are turned into RLE marks, and Arabic comma, question mark and semicolon become
		// their ASCII counterparts.
		return String.valueOf(out)
				.replace(TATWEEL, RLE)
				.replace(ARABIC_COMMA, COMMA)
				.replace(ARABIC_QUESTION_MARK, QUESTION_MARK)
				.replace(ARABIC_SEMICOLON, SEMICOLON);

	}


	public String unshape(String in) {
		StringBuilder out = new StringBuilder();
		for (char c : in.toCharArray()) {
			Letter letter = table.classify(c);
			if (letter.isLam && letter.isAlef) {
				out.append(table.lamChar).append(table.alefChar);
			} else if (letter.found) {
				out.append(letter.forms[0]);
			} else if (c != RLE) {
				out.append(c);
			}
		}
		return out.toString();
	}


	/**
	 * forms copies a table row's first five columns: the base code point, then the isolated,
	 * final, initial and medial glyphs.
	 */
	class Letter {
		boolean found = false;
		boolean isLam = false;
		boolean isAlef = false;

		int index = 0;
		int form = 0;
		char joinType = 0;
		char[] forms = new char[5];
	}

	public class LetterTable {

		public int lastIndex = 0;


		public final char alefChar = 0x0627;
		public final char lamChar = 0x0644;
		public final char[] lamAlefChars = {LAM_ALEF_ISOLATED, LAM_ALEF_FINAL};


		/**
		 * The column order must stay unicode, isolated, final, initial, medial, join code, because
		 * the form constants and lookup index by position.
		 */
		public final char[][] letterTable =
				/*
				 * unicode ,isolated,final,initial,medial,join code
				 */

				{

						//	Yeh with hamza above
						{0x0626,0xfe8b,0xfe8c,0xfe8b,0xfe8c,DUAL_JOINING},

						//	Alef
						{0x0627,0xfe8d,0xfe8e,0xfe8d,0xfe8e,RIGHT_JOINING},

						//	Ae
						{0x06d5,0xfee9,0xfeea,0xfee9,0xfeea,RIGHT_JOINING},

						//	Beh
						{0x0628,0xfe8f,0xfe90,0xfe91,0xfe92,DUAL_JOINING},

						//	Peh
						{0x067e,0xfb56,0xfb57,0xfb58,0xfb59,DUAL_JOINING},

						//	Teh
						{0x062a,0xfe95,0xfe96,0xfe97,0xfe98,DUAL_JOINING},

						//	Jeem
						{0x062c,0xfe9d,0xfe9e,0xfe9f,0xfea0,DUAL_JOINING},

						//	Tcheh
						{0x0686,0xfb7a,0xfb7b,0xfb7c,0xfb7d,DUAL_JOINING},

						//	Khah
						{0x062e,0xfea5,0xfea6,0xfea7,0xfea8,DUAL_JOINING},

						//	Dal
						{0x062f,0xfea9,0xfeaa,0xfea9,0xfeaa,RIGHT_JOINING},

						//	Reh
						{0x0631,0xfead,0xfeae,0xfead,0xfeae,RIGHT_JOINING},

						//	Zain
						{0x0632,0xfeaf,0xfeb0,0xfeaf,0xfeb0,RIGHT_JOINING},

						//	Jeh
						{0x0698,0xfb8a,0xfb8b,0xfb8a,0xfb8b,RIGHT_JOINING},

						//	Seen
						{0x0633,0xfeb1,0xfeb2,0xfeb3,0xfeb4,DUAL_JOINING},

						//	Sheen
						{0x0634,0xfeb5,0xfeb6,0xfeb7,0xfeb8,DUAL_JOINING},

						//	Ghain
						{0x063a,0xfecd,0xfece,0xfecf,0xfed0,DUAL_JOINING},

						//	Feh
						{0x0641,0xfed1,0xfed2,0xfed3,0xfed4,DUAL_JOINING},

						//	Qaf
						{0x0642,0xfed5,0xfed6,0xfed7,0xfed8,DUAL_JOINING},

						//	Kaf
						{0x0643,0xfed9,0xfeda,0xfedb,0xfedc,DUAL_JOINING},

						//	Gaf
						{0x06af,0xfb92,0xfb93,0xfb94,0xfb95,DUAL_JOINING},

						//	Ng
						{0x06ad,0xfbd3,0xfbd4,0xfbd5,0xfbd6,DUAL_JOINING},

						//	Lam
						{0x0644,0xfedd,0xfede,0xfedf,0xfee0,DUAL_JOINING},

						//	Meem
						{0x0645,0xfee1,0xfee2,0xfee3,0xfee4,DUAL_JOINING},

						//	Noon
						{0x0646,0xfee5,0xfee6,0xfee7,0xfee8,DUAL_JOINING},

						//	Heh doachashmee
						{0x06be,0xfbaa,0xfbab,0xfbac,0xfbad,DUAL_JOINING},

						//	Waw
						{0x0648,0xfeed,0xfeee,0xfeed,0xfeee,RIGHT_JOINING},

						//	U
						{0x06c7,0xfbd7,0xfbd8,0xfbd7,0xfbd8,RIGHT_JOINING},

						//	Oe
						{0x06c6,0xfbd9,0xfbda,0xfbd9,0xfbda,RIGHT_JOINING},

						//	Yu
						{0x06c8,0xfbdb,0xfbdc,0xfbdb,0xfbdc,RIGHT_JOINING},

						//	Ve
						{0x06cb,0xfbde,0xfbdf,0xfbde,0xfbdf,RIGHT_JOINING},

						//	E
						{0x06d0,0xfbe4,0xfbe5,0xfbe6,0xfbe7,DUAL_JOINING},

						//	Alef maksura
						{0x0649,0xfeef,0xfef0,0xfbe8,0xfbe9,DUAL_JOINING},

						//	Yeh
						{0x064a,0xfef1,0xfef2,0xfef3,0xfef4,DUAL_JOINING},

						//	Ain
						{0x0639,0xfec9,0xfeca,0xfecb,0xfecc,DUAL_JOINING},

						//	High hamza
						{0x0674,0xfe80,0xfe89,0xfe8a,0xfe80,DUAL_JOINING},

						//	Hah
						{0x062d,0xfea1,0xfea2,0xfea3,0xfea4,DUAL_JOINING},

						//	Kirghiz oe
						{0x06c5,0xfbe0,0xfbe1,0xfbe0,0xfbe1,RIGHT_JOINING},

						//	Kirghiz yu
						{0x06c9,0xfbe2,0xfbe3,0xfbe2,0xfbe3,RIGHT_JOINING}

				};


		/**
		 * search the table for a char
		 *
		 * @param findChar the character to look up
		 * @return the letter data, not marked as found if the char is not in the table
		 */
		public Letter lookup(char findChar) {
			// The table is scanned linearly and the first matching row wins. An unlisted char
			// returns a Letter with found false and all forms zero.
			Letter letter = new Letter();
			// search based on char data
			for (int i = 0; i < letterTable.length; i++) {
				if (letterTable[i][0] == findChar) {
					// store the row index of the char
					letter.index = i;
					letter.found = true;
					// set isLam flag
					if (letterTable[i][0] == lamChar)
						letter.isLam = true;
					else
						letter.isLam = false;
                    //      set is alef flag
                    if (letterTable[i][0] == alefChar)
                        letter.isAlef = true;
                    else
                        letter.isAlef = false;
                    // get the different forms
                    for (int j = 0; j < 5; j++) {
                        letter.forms[j] = letterTable[i][j];
                    }
                    // assign joining code
                    letter.joinType = letterTable[i][5];

					// break after first match
					break;
				}
			}
			return letter;
		}

		public char formAt(int tableIndex, int formIndex) {
			// No bounds check is done. formIndex 0 is the base char and 5 is the join code, not a
			// glyph.
			return letterTable[tableIndex][formIndex];
		}

		public Letter classify(char findChar) {
			Letter letter = new Letter();


			// find if the char is a lamAlef: the lam's row, marked as alef too
			int lamAlef = Arrays.binarySearch(lamAlefChars, findChar);
			if (lamAlef >= 0) {
				letter = lookup(lamChar);
				letter.isAlef = true;
				letter.form = lamAlef + 1;
			}


			else
				// search based on char data
				for (int i = 0; i < letterTable.length; i++) {
					for (int j = 0; j < 5; j++) {
						if (letterTable[i][j] == findChar) {
							letter = lookup(letterTable[i][0]);
							letter.form = j;
							return letter;
						}
					}
				}
			return letter;
		}
	}


}
