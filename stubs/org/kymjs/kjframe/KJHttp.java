// Small working replacement for KJFrame's KJHttp: posts and downloads through the shared HTTP engine of
// the xUtils replacement (HttpURLConnection on a worker thread, callbacks on the main thread).
package org.kymjs.kjframe;

import com.lidroid.xutils.http.HttpEngine;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.File;

/**
 * Offers only post and download, unlike KJFrame's KJHttp, which also has get.
 */
public class KJHttp {
	private HttpConfig config;

	public KJHttp() {
		this(new HttpConfig());
	}

	public KJHttp(HttpConfig config) {
		this.config = config;
	}

	public void setHttpConfig(HttpConfig config) {
		this.config = config;
	}

	public void post(String url, HttpParams params, HttpCallBack callback) {
		run("POST", url, params, null, callback);
	}

	/** GETs url into file (parent folders are created). */
	public void download(String url, File file, HttpCallBack callback) {
		run("GET", url, null, file, callback);
	}

	private void run(String method, String url, HttpParams params, File target, final HttpCallBack callback) {
		callback.onPreStart();
		HttpEngine.execute(method, url, params, target, config.timeOut, new HttpEngine.Listener() {
			@Override
			public void onSuccess(Object result) {
				if (result instanceof File) {
					callback.onSuccess((File) result);
				} else {
					callback.onSuccess((String) result);
				}
				callback.onFinish();
			}

			@Override
			public void onFailure(int code, String message, Exception error) {
				callback.onFailure(error, code, message);
				callback.onFinish();
			}
		});
	}
}
