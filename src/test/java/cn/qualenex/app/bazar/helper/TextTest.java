/*
 * Tests which text path AppUtils takes, as set by QualenexApplication's two static flags. With
 * both false, applyRtlMark and getRtlString add the mark, and localizeText and getLocalizedString
 * return the text unchanged. With debugFlag alone, all four shape through ArabicTextConverter.
 * Setting verboseFlag as well brings back the mark path. The flags are static and shared, so each
 * test resets them afterwards.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.qualenex.app.bazar.QualenexApplication;
import cn.qualenex.app.bazar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppUtils' text paths, which QualenexApplication's flags select. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	private static final String BA = "\u0628\u0627";
	/**
	 * The same string ArabicTextConverter.shape gives for BA: the mark, then the two letters in
	 * their joined forms.
	 */
	private static final String BA_SHAPED = "\u202B\uFE91\uFE8E";
	private final AppUtils au = new AppUtils();

	@After
	public void resetFlags() {
		QualenexApplication.debugFlag = false;
		QualenexApplication.verboseFlag = false;
	}

	@Test
	public void markPathAddsRtlMark() {
		Context context = RuntimeEnvironment.getApplication();
		String name = context.getString(R.string.app_name);
		assertEquals("\u061C" + BA, au.applyRtlMark(BA));
		assertEquals(BA, au.localizeText(BA));
		assertEquals("\u061C" + name, au.getRtlString(context, R.string.app_name));
		assertEquals(name, au.getLocalizedString(context, R.string.app_name));
	}

	@Test
	public void shapingPathShapesThroughConverter() {
		Context context = RuntimeEnvironment.getApplication();
		QualenexApplication.debugFlag = true;
		assertEquals(BA_SHAPED, au.applyRtlMark(BA));
		assertEquals(BA_SHAPED, au.localizeText(BA));
		// The expected value is computed with the converter, so the test holds whatever app_name
		// contains.
		String shapedName = ArabicTextConverter.shape(context.getString(R.string.app_name));
		assertEquals(shapedName, au.getRtlString(context, R.string.app_name));
		assertEquals(shapedName, au.getLocalizedString(context, R.string.app_name));
		QualenexApplication.verboseFlag = true;
		assertEquals("\u061C" + BA, au.applyRtlMark(BA));
		assertEquals(BA, au.localizeText(BA));
	}

	@Test
	public void reorderBidiReversesRunsAndShapesRtlRuns() {
		// With default flags, reorderBidi returns the text unchanged.
		assertEquals("abc " + BA, au.reorderBidi("abc " + BA));
		QualenexApplication.debugFlag = true;
		// With debugFlag set, the Arabic run is shaped, mark included, and then reversed whole. It
		// is placed before the Latin run, which keeps its order.
		assertEquals("\uFE8E\uFE91\u202Babc ", au.reorderBidi("abc " + BA));
		// reverseString reverses the characters one by one.
		assertEquals("cba", au.reverseString("abc"));
	}
}
