/*
 * Keeps one indeterminate, non-cancelable progress dialog per activity in a static map. Showing
 * again reuses the dialog and only changes its message. Hiding removes the entry, so the next show
 * builds a new dialog.
 */
package com.yang.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One indeterminate progress dialog per activity.
 */
public class DialogUtil {
	private static Map<Activity, ProgressDialog> dialogs = new HashMap<Activity, ProgressDialog>();

	public static void showIndeterminateDialog(Activity activity, String message) {
		ProgressDialog dialog = dialogs.get(activity);
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialogs.put(activity, dialog);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public static void hideDialog(Activity activity) {
		ProgressDialog dialog = dialogs.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
