/*
 * Small working replacement for the app's server: the seed loader. Finds stubs/server/seed.json
 * (system property weitu.server.seed = the file or its folder; otherwise "stubs/server" under the
 * working directory or one of its parents) and fills a fresh Store with its users, channels,
 * specials, banners, records, likes, comments, follows and system messages. The seed's media are
 * files under stubs/server/media/, served as "media/...".
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Seed {

	private Seed() {
	}

	static File locate() {
		String p = System.getProperty("weitu.server.seed");
		if (p != null && p.length() > 0) {
			File f = new File(p);
			return f.isDirectory() ? new File(f, "seed.json") : f;
		}
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/seed.json");
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("stubs/server/seed.json not found; set -Dweitu.server.seed");
	}

	static Store load(File seedFile, File dataDir) throws IOException {
		JSONObject o = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		Store s = new Store(seedFile.getAbsoluteFile().getParentFile(), dataDir);
		for (JSONObject j : list(o, "scenic")) {
			s.scenic.put(j.getString("name"), new double[] { j.getDoubleValue("lat"), j.getDoubleValue("lng") });
		}
		for (JSONObject j : list(o, "messages")) {
			Store.SysMsg m = new Store.SysMsg();
			m.title = j.getString("title");
			m.content = j.getString("content");
			m.time = Store.parseDate(j.getString("date"));
			s.broadcasts.add(m);
		}
		for (JSONObject j : list(o, "users")) {
			Store.User u = new Store.User();
			u.id = j.getIntValue("id");
			u.phone = str(j, "phone");
			u.passwordHash = Store.hash(str(j, "password"));
			u.realname = str(j, "realname");
			u.gender = j.getIntValue("gender");
			u.userImage = str(j, "userImage");
			u.comefrom = str(j, "comefrom");
			u.comefromSet = u.comefrom.length() > 0;
			u.signature = str(j, "signature");
			s.addUser(u);
		}
		for (JSONObject j : list(o, "channels")) {
			Store.Channel c = new Store.Channel();
			c.id = j.getIntValue("id");
			c.name = str(j, "name");
			c.img = str(j, "img");
			c.city = str(j, "city");
			s.channels.put(c.id, c);
		}
		for (JSONObject j : list(o, "records")) {
			Store.Rec r = new Store.Rec();
			r.id = j.getIntValue("id");
			r.userId = j.getIntValue("userId");
			for (Object img : j.getJSONArray("images")) {
				r.images.add(String.valueOf(img));
			}
			r.audio = str(j, "audio");
			r.videoTime = str(j, "videoTime");
			r.tag = str(j, "tag");
			r.positionName = str(j, "positionName");
			r.addressDetails = str(j, "address_details");
			r.lat = j.getDoubleValue("lat");
			r.lng = j.getDoubleValue("lng");
			r.type = j.getIntValue("type");
			r.zone = str(j, "zone");
			r.city = str(j, "city");
			r.open = j.getIntValue("isopen") != 0;
			r.views = j.getIntValue("views");
			r.selected = j.getBooleanValue("selected");
			r.created = Store.parseDate(j.getString("date"));
			s.addRec(r);
		}
		for (JSONObject j : list(o, "specials")) {
			Store.Special sp = new Store.Special();
			sp.id = j.getIntValue("id");
			sp.channelId = j.getIntValue("channelId");
			sp.name = str(j, "name");
			sp.detailed = str(j, "detailed");
			sp.path = str(j, "path");
			sp.img = str(j, "img");
			sp.zone = str(j, "zone");
			for (Object id : j.getJSONArray("stops")) {
				sp.stops.add(((Number) id).intValue());
			}
			s.specials.put(sp.id, sp);
		}
		JSONArray banners = o.getJSONArray("banners");
		if (banners != null) {
			for (Object id : banners) {
				s.banners.add(((Number) id).intValue());
			}
		}
		long t = System.currentTimeMillis() - 3600000L;
		for (JSONObject j : list(o, "likes")) {
			Store.Like l = new Store.Like();
			l.userId = j.getIntValue("userId");
			l.contentId = j.getIntValue("contentId");
			l.time = t++;
			s.likes.add(l);
		}
		for (JSONObject j : list(o, "comments")) {
			Store.Comment c = new Store.Comment();
			c.contentId = j.getIntValue("contentId");
			c.userId = j.getIntValue("userId");
			c.text = str(j, "text");
			c.time = Store.parseDate(j.getString("date"));
			Store.Rec r = s.records.get(c.contentId);
			c.notifyUserId = r == null || r.userId == c.userId ? 0 : r.userId;
			c.read = j.getBooleanValue("read");
			s.addComment(c);
		}
		for (JSONObject j : list(o, "follows")) {
			Store.Follow f = new Store.Follow();
			f.userId = j.getIntValue("userId");
			f.byuserId = j.getIntValue("byuserId");
			f.time = t++;
			s.follows.add(f);
		}
		return s;
	}

	private static String str(JSONObject j, String key) {
		String v = j.getString(key);
		return v == null ? "" : v;
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(key);
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				l.add(a.getJSONObject(i));
			}
		}
		return l;
	}
}
