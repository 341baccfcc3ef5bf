/*
 * Tests ArabicShaper's contextual forms and their inverse, and the LetterTable lookups behind
 * them. It also tests the static ArabicTextConverter. The shaper puts the mark before each lam
 * alef ligature, while the converter puts a single mark at the front of the text, as the two SALAM
 * results show.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ArabicShaper and its letter table, and ArabicTextConverter. */
public class ArabicShaperTest {

	private static final String SALAM = "\u0633\u0627\u0644\u0627\u0645";
	/**
	 * A single shaper serves all tests. Its table field is read directly, which the shared package
	 * allows.
	 */
	private final ArabicShaper shaper = new ArabicShaper();

	@Test
	public void shapeJoinsLettersAndLamAlef() {
		// seen initial, alef final, then the lam alef ligature after the RLE mark, meem isolated
		assertEquals("\uFEB3\uFE8E\u202B\uFEFB\uFEE1", shaper.shape(SALAM));
		// Here the ligature follows a letter that joins forward, and it takes a different form
		// from the one in SALAM, where it follows alef.
		assertEquals("\uFE91\u202B\uFEFC", shaper.shape("\u0628\u0644\u0627"));
		ArabicShaper.LetterTable table = shaper.table;
		// lookup gives a base letter's row, and formAt(row, column) reads one form from that row.
		// Column 3 of row 3 is the same character shape puts first above.
		assertEquals(3, table.lookup('\u0628').index);
		assertFalse(table.lookup('x').found);
		assertEquals('\uFE91', table.formAt(3, 3));
	}

	@Test
	public void loneLetterAndLetterAfterLamAlefAreIsolated() {
		// A letter with no neighbour, one before a space, and one after a lam alef all take the
		// isolated form. Spaces pass through, and empty input gives empty output.
		assertEquals("\uFE8F", shaper.shape("\u0628"));
		assertEquals("\u202B\uFEFB \uFE8F ", shaper.shape("\u0644\u0627 \u0628 "));
		assertEquals("\u202B\uFEFB", shaper.shape("\u0644\u0627"));
		assertEquals("\uFE8F ", shaper.shape("\u0628 "));
		assertEquals("", shaper.shape(""));
	}

	@Test
	public void unshapeUndoesShape() {
		// Each string must survive shape then unshape unchanged, including the ligature case and
		// the Latin letters and digits, which shaping leaves as they are.
		for (String s : new String[] {SALAM, "\u0643\u0649\u062a\u0627\u0628", "\u0644\u0627",
				"\u0628\u0627\u0632\u0627\u0631 abc 123"}) {
			assertEquals(s, shaper.unshape(shaper.shape(s)));
		}
	}

	@Test
	public void classifyReportsTheRowOfAShapedLetter() {
		ArabicShaper.LetterTable table = shaper.table;
		// classify maps a shaped character back to its row, and forms[0] of that row is the base
		// letter. A lam alef ligature reports both the lam and alef flags, and form gives its
		// column.
		assertEquals(3, table.classify('\uFE92').index);
		assertEquals('\u0628', table.classify('\uFE92').forms[0]);
		assertTrue(table.classify('\uFEFB').isLam);
		assertTrue(table.classify('\uFEFB').isAlef);
		assertEquals(2, table.classify('\uFEFC').form);
		assertFalse(table.classify('a').found);
	}

	@Test
	public void converterShapesWithLeadingMark() {
		// The mark comes once at the front, and the space and digit after the word stay unshaped.
		assertEquals("\u202B\uFE91\uFE8E", ArabicTextConverter.shape("\u0628\u0627"));
		assertEquals("\u202B\uFEB3\uFE8E\uFEFB\uFEE1", ArabicTextConverter.shape(SALAM));
		assertEquals("\u202B\uFE91\uFE8E 1", ArabicTextConverter.shape("\u0628\u0627 1"));
		// heh doachashmee joins on both sides: initial, then final
		assertEquals("\u202B\uFBAC\uFE92\uFBAB", ArabicTextConverter.shape("\u06be\u0628\u06be"));
	}
}
