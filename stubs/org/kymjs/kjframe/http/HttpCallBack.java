// Small working replacement for KJFrame's HttpCallBack: the callbacks of one KJHttp request, all on the
// main thread (onFinish last).
package org.kymjs.kjframe.http;

import java.io.File;

public abstract class HttpCallBack {

	public void onPreStart() {
	}

	/** The body of a successful post. */
	public void onSuccess(String t) {
	}

	/** The written file of a successful download. */
	public void onSuccess(File f) {
	}

	/** errorNo is the HTTP status, or 0 when no response came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public void onFinish() {
	}
}
