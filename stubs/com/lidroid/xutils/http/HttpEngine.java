// Small working HTTP engine shared by the xUtils 2 (HttpUtils) and KJFrame (KJHttp) replacements:
// one request over java.net.HttpURLConnection on a worker thread, its outcome posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each execute call appends the query parameters to the URL after "?" or "&", then sends a body:
 * multipart when any file parameter exists, with fields before files, or else a UTF-8 form body.
 * It then reads the reply as text in its declared charset, or streams it into the target file, and
 * posts one onSuccess or onFailure to the main looper. It works over HttpURLConnection, whereas
 * xUtils 2's HttpUtils is built on Apache HttpClient.
 */
public final class HttpEngine {

	/** Outcome of one request, called on the main thread. */
	public interface Listener {
		/** result is the body as a String, or the written File for a download. */
		void onSuccess(Object result);

		/** code is the HTTP status, or 0 when no response came (I/O error). */
		void onFailure(int code, String message, Exception error);
	}

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-worker");
			t.setDaemon(true);
			return t;
		}
	});

	private HttpEngine() {
	}

	/**
	 * Runs method ("GET"/"POST") on url plus the query parameters of params. Body parameters go as a
	 * form body, or as multipart when a file parameter is present. With a target file the response
	 * body is written to it (a download), otherwise it is read as text.
	 */
	public static void execute(final String method, final String url, final RequestParams params,
			final File target, final int timeout, final Listener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				int code = 0;
				String message = null;
				Exception error = null;
				try {
					String fullUrl = url;
					if (params != null && !params.queryParams.isEmpty()) {
						fullUrl += (url.contains("?") ? "&" : "?") + encode(params.queryParams);
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (params != null && !params.fileParams.isEmpty()) {
						writeMultipart(conn, params.bodyParams, params.fileParams);
					} else if (params != null && !params.bodyParams.isEmpty()) {
						byte[] body = encode(params.bodyParams).getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					code = conn.getResponseCode();
					message = conn.getResponseMessage();
					// A status of 300 or more leaves the body unread and ends in onFailure with
					// that status and the response message.
					if (code >= 300) {
						conn.disconnect();
					} else if (target != null) {
						File dir = target.getAbsoluteFile().getParentFile();
						if (dir != null) {
							dir.mkdirs();
						}
						copy(conn.getInputStream(), new FileOutputStream(target), true);
						result = target;
					} else {
						result = readText(conn.getInputStream(), conn.getContentType());
					}
				} catch (Exception e) {
					error = e;
					message = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				final Object finalResult = result;
				final int finalCode = code;
				final String finalMessage = message;
				final Exception finalError = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (finalError == null && finalCode < 300) {
							listener.onSuccess(finalResult);
						} else {
							listener.onFailure(finalError == null ? finalCode : 0, finalMessage, finalError);
						}
					}
				});
			}
		});
	}

	private static String encode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection conn, List<NameValuePair> fields,
			Map<String, File> files) throws IOException {
		String boundary = "----boundary" + System.nanoTime();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (NameValuePair p : fields) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(f.getValue()), out, false);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String readText(InputStream in, String contentType) throws IOException {
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		copy(in, bytes, true);
		return new String(bytes.toByteArray(), charset);
	}

	private static void copy(InputStream in, OutputStream out, boolean closeOut) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			if (closeOut) {
				out.close();
			}
		}
	}
}
