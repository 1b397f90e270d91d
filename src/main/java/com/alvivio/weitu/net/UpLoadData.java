/*
 * Sends one multipart POST to an endpoint built by NetMethod.getUrl and returns the reply as text.
 * uploadFile writes every text part, then every file part, then the closing boundary, and only
 * then reads the response code. Every failure path ends in the empty string, and the connection is
 * always disconnected in finally.
 */
package com.alvivio.weitu.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking multipart/form-data upload (run it off the main thread).
 */
public class UpLoadData {

	private static final String LINE_END = "\r\n";

	/**
	 * POSTs the text params (sent as given; null values left out) and the files to the endpoint
	 * as multipart/form-data. Each file part is named by its map key and carries the file's name.
	 * Returns the reply body, or "" on any failure.
	 */
	public static String uploadFile(String action, Map<String, String> params, Map<String, File> files) {
		// A random UUID boundary makes it unlikely that the boundary occurs inside a value or a
		// file.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetMethod.getUrl(action)).openConnection();
			// The limits are five seconds to connect and thirty seconds to wait for data while
			// reading the reply.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() == null) {
						continue; // an absent value (e.g. no POI id) is left out
					}
					// Part layout: two dashes and the boundary, the headers, a blank line, the
					// value, then CRLF before the next part.
					String head = "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END;
					out.write(head.getBytes("UTF-8"));
					out.write(entry.getValue().getBytes("UTF-8"));
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					String head = "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
					out.write(head.getBytes("UTF-8"));
					// Streams the file in 8 KB chunks instead of loading it whole; a missing file,
					// or a null File value, throws into the outer catch and yields "".
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// The body is complete before the code is read; any non-200 reply gives "" without
			// reading its body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// Bytes are gathered first and decoded once, so a multibyte character split across two
			// reads stays intact.
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
