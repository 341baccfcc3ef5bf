/*
 * Builds an alert dialog from caller strings, shows it and returns it still showing. The title and
 * message go through AppUtils.applyRtlMark first, so the two flags in QualenexApplication decide
 * whether they get the mark or are shaped.
 */
package cn.qualenex.app.bazar.helper;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message dialog whose three buttons each dismiss it.
 */
public class DialogHelper {

	private Context context;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public AlertDialog showDialog(String title, String message, String positive, String negative, String neutral) {
		AppUtils au = new AppUtils();
		// Only the title and message are marked; the three button labels reach the dialog as
		// given. Each button gets its own listener object, and every listener is bound to this
		// helper.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(au.applyRtlMark(title))
				.setMessage(au.applyRtlMark(message))
				.setPositiveButton(positive, new DialogDismissListener(this))
				.setNegativeButton(negative, new DialogDismissListener2(this))
				.setNeutralButton(neutral, new DialogDismissListener3(this))
				.create();
		// The dialog is already shown when it is returned, so a caller that only needs it on
		// screen can ignore the result. Tests use the result to press its buttons.
		dialog.show();
		return dialog;
	}

}
