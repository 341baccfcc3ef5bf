/*
 * Click listener that dismisses its dialog on any button, with the same behaviour as
 * DialogDismissListener.
 */
package cn.qualenex.app.bazar.helper;

import android.content.DialogInterface;

class DialogDismissListener3 implements android.content.DialogInterface.OnClickListener {
	final DialogHelper owner;
	
	DialogDismissListener3(DialogHelper owner) {
		this.owner=owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
