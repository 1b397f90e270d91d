/*
 * Small working replacement for the app's server: the HTTP front (JDK com.sun.net.httpserver) on
 * 127.0.0.1. Serves the endpoints at "/<name>.app" (GET or POST; parameters from the query string,
 * a urlencoded form body and multipart text parts, looked up case-insensitively; multipart files
 * collected), always answering 200 with a JSON body, and serves the media files back by GET at the
 * relative paths the replies carry ("media/..." seed files, "upload/..." uploads).
 * Start: WeiTuServer.start(port) (0 = a free port), or main [port] (default 8080).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class WeiTuServer {

	/** One uploaded file part. */
	static final class Part {
		final String name, fileName, contentType;
		final byte[] data;

		Part(String name, String fileName, String contentType, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** The parameters (case-insensitive names) and files of one request. */
	static final class Req {
		final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		final List<Part> files = new ArrayList<Part>();
		String host = "";

		String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int num(String name) {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double dbl(String name) {
			try {
				return Double.parseDouble(str(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Part file(String name) {
			for (Part p : files) {
				if (p.name.equalsIgnoreCase(name)) {
					return p;
				}
			}
			return null;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final File dataDir;
	private final boolean ownDataDir;
	/** What the server keeps; tests in this package read it. */
	final Store store;

	private WeiTuServer(int port) throws IOException {
		File seed = Seed.locate();
		String dir = System.getProperty("weitu.server.data");
		ownDataDir = dir == null || dir.length() == 0;
		dataDir = ownDataDir ? Files.createTempDirectory("weitu-server").toFile() : new File(dir);
		store = Seed.load(seed, dataDir);
		final Api api = new Api(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "weitu-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex, store, api);
				} catch (Exception e) {
					e.printStackTrace();
					JSONObject o = new JSONObject(true);
					o.put("Return", 1);
					o.put("Detail", "服务器错误");
					send(ex, 200, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh store loaded from the seed. */
	public static WeiTuServer start(int port) {
		try {
			return new WeiTuServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops the server and removes its upload folder when it made a temporary one. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (ownDataDir) {
			delete(dataDir);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		final WeiTuServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				s.stop();
			}
		});
		System.out.println("WeiTu server on http://127.0.0.1:" + s.port() + "/");
		Thread.currentThread().join();
	}

	private static void serve(HttpExchange ex, Store store, Api api) throws IOException {
		// The raw request target, not getRawPath(): "//media/x.png" would parse "media" as a host.
		String path = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
		path = URLDecoder.decode(path, "UTF-8").replaceAll("/+", "/");
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.endsWith(".app")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			Req req = parse(ex);
			JSONObject reply = api.has(name) ? api.call(name, req) : null;
			if (reply == null) {
				reply = new JSONObject(true);
				reply.put("Return", 1);
				reply.put("Detail", "接口不存在");
			}
			send(ex, api.has(name) ? 200 : 404, "application/json;charset=UTF-8",
					JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File f = store.file(path);
		if (f == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		send(ex, 200, contentType(f.getName()), "HEAD".equals(ex.getRequestMethod()) ? null : data);
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		if (ext.equals("png") || ext.equals("gif")) {
			return "image/" + ext;
		} else if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("aac")) {
			return "audio/aac";
		} else if (ext.equals("amr")) {
			return "audio/amr";
		} else if (ext.equals("mp3")) {
			return "audio/mpeg";
		} else if (ext.equals("wav")) {
			return "audio/wav";
		} else if (ext.equals("m4a") || ext.equals("mp4")) {
			return "audio/mp4";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** Query string, then the body: a urlencoded form or multipart text parts and files. */
	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "127.0.0.1" : host;
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/")) {
			multipart(body, boundary(type), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	private static void form(String s, Req r) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.length() > 0) {
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				r.params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static String boundary(String type) {
		for (String p : type.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
			String name = null, fileName = null, ctype = "";
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String l = line.toLowerCase();
				if (l.startsWith("content-disposition:")) {
					name = attr(line, "name");
					fileName = attr(line, "filename");
				} else if (l.startsWith("content-type:")) {
					ctype = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (fileName == null) {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				} else if (data.length > 0) {
					r.files.add(new Part(name, fileName, ctype, data));
				}
			}
			pos = next;
		}
	}

	/** Value of name="..." in a Content-Disposition line (not matching inside filename=). */
	private static String attr(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
				String v = p.substring(key.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
