// Small working replacement for KJFrame's ViewInject: only the progress dialog helper the callers use.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ViewInject {

	private ViewInject() {
	}

	/** Shows and returns a progress dialog with msg; cancelable lets back dismiss it. */
	public static ProgressDialog getprogress(Activity activity, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
