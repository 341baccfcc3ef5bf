/*
 * Reads the static state that QualenexApplication.onCreate leaves behind. It checks that the
 * Qualenex storage folder and its StartElan subfolder exist as directories. It checks that the
 * screen fields copy the system display metrics and that basmaTypeface was loaded from the Basma
 * asset. Nothing is set up here, so each check depends only on onCreate having run.
 */
package cn.qualenex.app.bazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: Robolectric creates QualenexApplication from the manifest and runs onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void onCreateSetsUpFoldersScreenAndTypeface() {
		// The type check comes first. If the manifest named another Application class, the test
		// fails here instead of on null or zero static fields further down.
		assertTrue(RuntimeEnvironment.getApplication() instanceof QualenexApplication);
		assertTrue(QualenexApplication.basePath.endsWith("Qualenex"));
		assertTrue(new File(QualenexApplication.basePath).isDirectory());
		// welcomeImagePath is basePath joined with the platform separator and StartElan, so the
		// expected value is built the same way and not written as a literal.
		assertEquals(QualenexApplication.basePath + File.separator + "StartElan", QualenexApplication.welcomeImagePath);
		assertTrue(new File(QualenexApplication.welcomeImagePath).isDirectory());
		// The expected figures are taken from the system resources, so the test holds for whatever
		// default display Robolectric sets up.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		assertEquals(dm.widthPixels, QualenexApplication.screenWidth);
		assertEquals(dm.heightPixels, QualenexApplication.screenHeight);
		// A delta of 0 requires the stored density to equal the metrics value exactly.
		assertEquals(dm.density, QualenexApplication.density, 0f);
		// Robolectric's shadow typeface keeps the asset path it was created from as its family
		// name, so this proves the typeface came from fonts/Basma.ttf.
		assertEquals("fonts/Basma.ttf", shadowOf(QualenexApplication.basmaTypeface).getFontDescription().getFamilyName());
		// Only prints the figures to the run log; it asserts nothing.
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
				+ ": basePath=" + QualenexApplication.basePath + ", screen " + QualenexApplication.screenWidth
				+ "x" + QualenexApplication.screenHeight + ", density " + QualenexApplication.density);
	}
}
