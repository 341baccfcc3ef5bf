/*
 * Tests the two UI helpers. Toaster.makeToast builds a toast whose view is the toastText label,
 * showing the marked text in QualenexApplication's Basma typeface. DialogHelper's dialog must
 * close from each of its three buttons.
 */
package cn.qualenex.app.bazar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualenex.app.bazar.QualenexApplication;
import cn.qualenex.app.bazar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's toast and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void toastShowsMarkedTextInBasma() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Toast toast = Toaster.makeToast(activity, "\u0633\u0627\u0644\u0627\u0645");
		// The cast works only if the toast's view is the label itself, not a layout around it.
		TextView label = (TextView) toast.getView();
		assertEquals(R.id.toastText, label.getId());
		// With both flags false, the text gets the mark prefix and is not shaped.
		assertEquals("\u061C\u0633\u0627\u0644\u0627\u0645", label.getText().toString());
		// assertSame requires the very Typeface instance loaded in onCreate, not merely an equal
		// one.
		assertSame(QualenexApplication.basmaTypeface, label.getTypeface());
	}

	@Test
	public void eachDialogButtonDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL}) {
			// A new dialog is built each round, because the previous one was dismissed by its
			// click.
			AlertDialog dialog = new DialogHelper(activity).showDialog("title", "message", "ok", "cancel", "later");
			assertTrue(dialog.isShowing());
			// The message is marked like the toast text; the button labels are not.
			assertEquals("\u061Cmessage", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			// The click's dismissal is handled through the main looper, so it has to be idled
			// before isShowing reports false.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}
}
