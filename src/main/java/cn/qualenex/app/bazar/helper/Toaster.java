/*
 * Builds, but does not show, a centred toast whose custom view shows the text in the app typeface
 * after AppUtils.applyRtlMark has processed it. makeToast builds one through the constructor,
 * which stores the result in the shared static lastToast, and returns it. The caller must call
 * show().
 */
package cn.qualenex.app.bazar.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.qualenex.app.bazar.QualenexApplication;
import cn.qualenex.app.bazar.R;

/**
 * Toaster helper class
 * 
 */
@SuppressLint("ShowToast")
public class Toaster {

	private Context context;
	/**
	 * Shared by all instances and replaced on every construction, so makeToast returns the toast
	 * built by its own constructor call.
	 */
	private static Toast lastToast = null;

	public Toaster(Context context, String str) {
		// This must be set before buildToast, because createView inflates the layout from this
		// context.
		this.context = context;
		lastToast = buildToast(str);
	}

	/**
	 * builds a toast with the custom view
	 */
	public static Toast makeToast(Context context, String str) {
		new Toaster(context, str);
		return lastToast;
	}

	// --------- build method ---------

	/**
	 * build toast
	 */
	public Toast buildToast(String str) {
		// The empty text is only a placeholder, because setView replaces the default view.
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setView(createView(str));
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/**
	 * create toast view
	 */
	public View createView(String str) {
		AppUtils au = new AppUtils();
		LayoutInflater inflater = LayoutInflater.from(context);
		View main = inflater.inflate(R.layout.toast_view, null);
		TextView label = (TextView) main.findViewById(R.id.toastText);
		label.setTypeface(QualenexApplication.basmaTypeface);
		label.setText(au.applyRtlMark(str));
		return main;
	}

}
