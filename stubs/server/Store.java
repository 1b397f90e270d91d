/*
 * Small working replacement for the app's server: the in-memory store. Users, SMS codes, records,
 * likes, comments, follows, channels, specials, collections, system messages, feedback and reports
 * live here for the server's life; uploaded files go to a data folder on disk. Callers lock the
 * store (synchronized on it) around every request.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

	static class User {
		int id, gender = 1;
		String phone = "", passwordHash = "", realname = "", userImage = "", comefrom = "", signature = "", imei = "";
		String platformName = "", platformUserId = "", token = "";
		boolean comefromSet;
		long created = System.currentTimeMillis();
	}

	static class Rec {
		int id, userId, type = 96, views;
		List<String> images = new ArrayList<String>();
		String audio = "", videoTime = "", tag = "", positionName = "", addressDetails = "", poiId = "", zone = "其他", city = "";
		double lng, lat;
		boolean open = true, selected;
		long created = System.currentTimeMillis();
	}

	static class Like {
		int userId, contentId;
		long time = System.currentTimeMillis();
	}

	static class Comment {
		int id, contentId, userId, replyToUserId, replyToCommentId, notifyUserId;
		String text = "";
		long time = System.currentTimeMillis();
		boolean read;
	}

	static class Follow {
		int userId, byuserId;
		long time = System.currentTimeMillis();
	}

	static class Channel {
		int id;
		String name = "", img = "", city = "";
	}

	static class Special {
		int id, channelId;
		String name = "", detailed = "", path = "", img = "", zone = "";
		List<Integer> stops = new ArrayList<Integer>();
	}

	static class Collect {
		int userId, specialId;
		long time = System.currentTimeMillis();
	}

	static class SysMsg {
		int id, userId;
		String title = "", content = "";
		long time = System.currentTimeMillis();
		boolean read;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Rec> records = new LinkedHashMap<Integer, Rec>();
	final List<Like> likes = new ArrayList<Like>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Follow> follows = new ArrayList<Follow>();
	final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
	final Map<Integer, Special> specials = new LinkedHashMap<Integer, Special>();
	final List<Integer> banners = new ArrayList<Integer>();
	final List<Collect> collects = new ArrayList<Collect>();
	final List<SysMsg> sysMsgs = new ArrayList<SysMsg>();
	/** Broadcast system messages (from the seed): every user, also one registered later, gets a copy. */
	final List<SysMsg> broadcasts = new ArrayList<SysMsg>();
	/** Scenic area name -> {lat, lng} centre. */
	final Map<String, double[]> scenic = new HashMap<String, double[]>();
	final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** Pending SMS codes, key judge + ":" + phone (judge 0 = register, 1 = password reset). */
	final Map<String, String> codes = new HashMap<String, String>();
	int nextUser = 1, nextRec = 1, nextComment = 1, nextMsg = 1;

	/** Root of the seed media (media/... paths) and of the uploads (upload/... paths). */
	final File seedDir, dataDir;

	Store(File seedDir, File dataDir) {
		this.seedDir = seedDir;
		this.dataDir = dataDir;
	}

	User user(int id) {
		return users.get(id);
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.length() > 0 && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Adds a user with the next id (or its own id from the seed) and copies the broadcast messages to it. */
	User addUser(User u) {
		if (u.id <= 0) {
			u.id = nextUser;
		}
		nextUser = Math.max(nextUser, u.id + 1);
		users.put(u.id, u);
		for (SysMsg b : broadcasts) {
			addMsg(u.id, b.title, b.content, b.time);
		}
		return u;
	}

	SysMsg addMsg(int userId, String title, String content, long time) {
		SysMsg m = new SysMsg();
		m.id = nextMsg++;
		m.userId = userId;
		m.title = title;
		m.content = content;
		m.time = time;
		sysMsgs.add(m);
		return m;
	}

	Rec addRec(Rec r) {
		if (r.id <= 0) {
			r.id = nextRec;
		}
		nextRec = Math.max(nextRec, r.id + 1);
		records.put(r.id, r);
		return r;
	}

	Comment addComment(Comment c) {
		c.id = nextComment++;
		comments.add(c);
		return c;
	}

	/** Likes of a record, newest first. */
	List<Like> likesOf(int contentId) {
		List<Like> l = new ArrayList<Like>();
		for (int i = likes.size() - 1; i >= 0; i--) {
			if (likes.get(i).contentId == contentId) {
				l.add(likes.get(i));
			}
		}
		return l;
	}

	Like like(int userId, int contentId) {
		for (Like l : likes) {
			if (l.userId == userId && l.contentId == contentId) {
				return l;
			}
		}
		return null;
	}

	int commentCount(int contentId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.contentId == contentId) {
				n++;
			}
		}
		return n;
	}

	Follow follow(int userId, int byuserId) {
		for (Follow f : follows) {
			if (f.userId == userId && f.byuserId == byuserId) {
				return f;
			}
		}
		return null;
	}

	int fans(int userId) {
		int n = 0;
		for (Follow f : follows) {
			if (f.byuserId == userId) {
				n++;
			}
		}
		return n;
	}

	int following(int userId) {
		int n = 0;
		for (Follow f : follows) {
			if (f.userId == userId) {
				n++;
			}
		}
		return n;
	}

	int recordCount(int userId) {
		int n = 0;
		for (Rec r : records.values()) {
			if (r.userId == userId) {
				n++;
			}
		}
		return n;
	}

	/** Removes a record with its uploaded files, likes, comments and its stops in specials. */
	void deleteRec(Rec r) {
		records.remove(r.id);
		for (String p : r.images) {
			deleteFile(p);
		}
		deleteFile(r.audio);
		for (int i = likes.size() - 1; i >= 0; i--) {
			if (likes.get(i).contentId == r.id) {
				likes.remove(i);
			}
		}
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).contentId == r.id) {
				comments.remove(i);
			}
		}
		for (Special s : specials.values()) {
			s.stops.remove(Integer.valueOf(r.id));
		}
	}

	/** Saves an upload under a unique name and returns its relative path "upload/<folder>/<uuid>.<ext>". */
	String save(String folder, byte[] data, String ext) {
		String path = "upload/" + folder + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
		File f = new File(dataDir, path);
		try {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return path;
	}

	/** The file behind a relative media path, or null when it is not one of ours. */
	File file(String path) {
		File root = path.startsWith("media/") ? seedDir : path.startsWith("upload/") ? dataDir : null;
		if (root == null || path.contains("..")) {
			return null;
		}
		File f = new File(root, path);
		return f.isFile() ? f : null;
	}

	/** Deletes an uploaded file; seed media stay. */
	void deleteFile(String path) {
		if (path != null && path.startsWith("upload/")) {
			File f = file(path);
			if (f != null) {
				f.delete();
			}
		}
	}

	static String hash(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(password.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}

	static long parseDate(String s) {
		try {
			return s == null ? System.currentTimeMillis() : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}
}
