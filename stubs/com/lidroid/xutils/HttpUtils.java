// Small working replacement for xUtils 2's HttpUtils: GET/POST and downloads over HttpURLConnection on a
// worker thread (HttpEngine), callbacks on the main thread. No response cache is kept.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpEngine;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpUtils {
	/** Connect and read timeout in ms. */
	private int timeout = 15000;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Nothing is cached, so every request reaches the server whatever the expiry. */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method.name(), url, params, null, callBack);
	}

	/** GETs url into the file at target (parent folders are created). */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		start("GET", url, null, new File(target), callBack);
	}

	/**
	 * send and download return nothing, where xUtils returns an HttpHandler for cancelling; a
	 * request started here runs to its end.
	 */
	private <T> void start(String method, String url, RequestParams params, File target,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		HttpEngine.execute(method, url, params, target, timeout, new HttpEngine.Listener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				callBack.onSuccess(new ResponseInfo<T>((T) result));
			}

			@Override
			public void onFailure(int code, String message, Exception error) {
				callBack.onFailure(new HttpException(code, message, error), message);
			}
		});
	}
}
