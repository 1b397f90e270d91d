/*
 * Small working replacement for the app's server: the endpoints. Each "<name>.app" reads its
 * parameters, works on the Store (locked for the whole request) and answers the envelope the app
 * parses: Return (0 = success, 1 = failure), Detail (toasted, some compared literally), Data (JSON
 * text) and totalPage where the list is paged (pageNo from 1, 10 a page, categoryContent 8).
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import server.Store.Comment;
import server.Store.Follow;
import server.Store.Like;
import server.Store.Rec;
import server.Store.Special;
import server.Store.SysMsg;
import server.Store.User;
import server.WeiTuServer.Part;
import server.WeiTuServer.Req;

/**
 * has() checks a name against the fixed NAMES set, and call() routes it through a switch to one
 * handler, returning null for any other name. Every handler runs inside synchronized (s), and
 * platformUser takes that same monitor again, which Java's re-entrant locks allow. Replies come
 * from the shared obj, env and data helpers, and list handlers cut pages with page() and count
 * them with pages(). For example, 21 items at 10 a page give totalPage 3, and page 3 holds only
 * the 21st item.
 */
final class Api {

	static final String OK = "请求成功";
	static final int PAGE = 10;
	private static final Set<String> NAMES = new HashSet<String>(Arrays.asList("identifyingCode.app",
			"pwidentifyingCode.app", "register1.app", "login1.app", "otherLogin1.app", "changePassword.app",
			"mypage1.app", "userEdit1.app", "addComeform.app", "selected.app", "nearHeat.app", "isMessage.app",
			"categoryContent.app", "getContent1.app", "diaoZhan.app", "deleteDiaoZhan.app", "ListComment.app",
			"comment.app", "backcomment.app", "Listdianzhan.app", "attention.app", "deleteAttention.app",
			"report.app", "reportComment.app", "topic.app", "search.app", "searchByName.app", "specialModel.app",
			"specialList.app", "special2.app", "topicCollection.app", "deleteTopicCollection.app",
			"myTopicCollection.app", "myfensi1.app", "myAttention1.app", "myMediaPathList.app", "deleteContent.app",
			"updateOpen.app", "mydiaoZhanList.app", "feedback.app", "myMessage.app", "systemMessage.app",
			"deleteSystemMessage.app"));

	private final Store s;
	private final Random random = new Random();

	Api(Store s) {
		this.s = s;
	}

	boolean has(String name) {
		return NAMES.contains(name);
	}

	JSONObject call(String name, Req r) {
		// A third-party avatar is fetched before the store is locked: the URL may point back at this server.
		byte[] avatar = "otherLogin1.app".equals(name) && platformUser(r) == null ? download(r.str("url")) : null;
		synchronized (s) {
			switch (name) {
			case "identifyingCode.app": return code(r, 0);
			case "pwidentifyingCode.app": return code(r, 1);
			case "register1.app": return register(r);
			case "login1.app": return login(r);
			case "otherLogin1.app": return otherLogin(r, avatar);
			case "changePassword.app": return changePassword(r);
			case "mypage1.app": return mypage(r);
			case "userEdit1.app": return userEdit(r);
			case "addComeform.app": return addComeform(r);
			case "selected.app": return selected();
			case "nearHeat.app": return nearHeat(r);
			case "isMessage.app": return isMessage(r);
			case "categoryContent.app": return categoryContent(r);
			case "getContent1.app": return getContent(r);
			case "diaoZhan.app": return like(r, true);
			case "deleteDiaoZhan.app": return like(r, false);
			case "ListComment.app": return listComment(r);
			case "comment.app": return comment(r, false);
			case "backcomment.app": return comment(r, true);
			case "Listdianzhan.app": return listLikes(r);
			case "attention.app": return attention(r, true);
			case "deleteAttention.app": return attention(r, false);
			case "report.app": return report(r, false);
			case "reportComment.app": return report(r, true);
			case "topic.app": return topic(r);
			case "search.app": return search(r);
			case "searchByName.app": return searchByName(r);
			case "specialModel.app": return specialModel(r);
			case "specialList.app": return specialList(r);
			case "special2.app": return special(r);
			case "topicCollection.app": return collect(r, true);
			case "deleteTopicCollection.app": return collect(r, false);
			case "myTopicCollection.app": return myCollections(r);
			case "myfensi1.app": return fans(r, true);
			case "myAttention1.app": return fans(r, false);
			case "myMediaPathList.app": return myRecords(r);
			case "deleteContent.app": return deleteContent(r);
			case "updateOpen.app": return updateOpen(r);
			case "mydiaoZhanList.app": return myLikes(r);
			case "feedback.app": return feedback(r);
			case "myMessage.app": return myMessage(r);
			case "systemMessage.app": return systemMessage(r);
			case "deleteSystemMessage.app": return deleteSystemMessage(r);
			default: return null;
			}
		}
	}

	// ---------------------------------------------------------------- account

	private JSONObject code(Req r, int judge) {
		String phone = r.str("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			return env(1, "请输入正确的手机号码");
		}
		User u = s.byPhone(phone);
		if (judge == 0 && u != null) {
			return env(1, "该手机号已注册");
		}
		if (judge == 1 && u == null) {
			return env(1, "该手机号未注册");
		}
		// No SMS gateway: the SMS goes to the server's console. The reply never carries the code, which
		// register1.app and changePassword.app check.
		int code = 100000 + random.nextInt(900000);
		s.codes.put(judge + ":" + phone, String.valueOf(code));
		System.out.println("SMS to " + phone + ": " + code);
		JSONObject o = env(0, "验证码已发送");
		o.put("phone", phone);
		return o;
	}

	private JSONObject register(Req r) {
		String phone = r.str("phone").trim(), password = r.str("password").trim();
		if (!phone.matches("1\\d{10}")) {
			return env(1, "请输入正确的手机号码");
		}
		if (password.length() == 0) {
			return env(1, "密码不能为空");
		}
		if (s.byPhone(phone) != null) {
			return env(1, "该手机号已注册");
		}
		if (s.codes.get("0:" + phone) == null) {
			return env(1, "请先获取验证码");
		}
		if (!s.codes.get("0:" + phone).equals(r.str("code").trim())) {
			return env(1, "验证码错误");
		}
		s.codes.remove("0:" + phone);
		User u = new User();
		u.phone = phone;
		u.passwordHash = Store.hash(password);
		u.realname = r.str("realname").replaceAll("\\s", "");
		if (u.realname.length() == 0) {
			u.realname = "微途用户" + phone.substring(7);
		}
		u.gender = "0".equals(r.str("gender").trim()) ? 0 : 1;
		u.imei = r.str("imei");
		Part f = r.file("file") != null ? r.file("file") : r.files.isEmpty() ? null : r.files.get(0);
		if (f != null) {
			u.userImage = s.save("avatar", f.data, ext(f, "png"));
		}
		s.addUser(u);
		return env(0, "注册成功");
	}

	private JSONObject login(Req r) {
		String name = r.str("username").trim();
		User u = s.byPhone(name);
		if (u == null) {
			for (User x : s.users.values()) {
				if (x.realname.equals(name) && name.length() > 0) {
					if (u != null) {
						return env(1, "用户名不唯一，请用手机号登录");
					}
					u = x;
				}
			}
		}
		if (u == null) {
			return env(1, "用户不存在");
		}
		if (u.passwordHash.length() == 0 || !u.passwordHash.equals(Store.hash(r.str("password").trim()))) {
			return env(1, "用户名或密码错误");
		}
		if (r.str("imei").length() > 0) {
			u.imei = r.str("imei");
		}
		return data(0, "登录成功", loginInfo(u));
	}

	private User platformUser(Req r) {
		synchronized (s) {
			for (User u : s.users.values()) {
				if (u.platformName.length() > 0 && u.platformName.equals(r.str("platformName").trim())
						&& u.platformUserId.equals(r.str("platformUserId").trim())) {
					return u;
				}
			}
			return null;
		}
	}

	private JSONObject otherLogin(Req r, byte[] avatar) {
		if (r.str("platformName").trim().length() == 0 || r.str("platformUserId").trim().length() == 0) {
			return env(1, "授权信息不完整");
		}
		User u = platformUser(r);
		if (u == null) {
			u = new User();
			u.platformName = r.str("platformName").trim();
			u.platformUserId = r.str("platformUserId").trim();
			u.realname = r.str("platformUserName").trim().length() > 0 ? r.str("platformUserName").trim() : u.platformName + "用户";
			u.imei = r.str("imei");
			if (avatar != null) {
				u.userImage = s.save("avatar", avatar, "png");
			}
			s.addUser(u);
		}
		return data(0, "登录成功", loginInfo(u));
	}

	private JSONObject loginInfo(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		int records = s.recordCount(u.id);
		return obj("userId", u.id, "userName", u.phone, "nicName", u.realname, "userIcon", u.userImage,
				"sex", u.gender == 1, "brithDay", "", "personalizedSignature", u.signature,
				"attentionCount", s.following(u.id), "fans", s.fans(u.id), "topicCount", records, "blogs", records,
				"level", 1, "token", u.token, "address", u.comefrom, "email", "", "qq", "", "telNumber", u.phone);
	}

	private byte[] download(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return null;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			if (c.getResponseCode() != 200) {
				return null;
			}
			InputStream in = c.getInputStream();
			byte[] data = WeiTuServer.readAll(in);
			in.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	private JSONObject changePassword(Req r) {
		String phone = r.str("phone").trim(), password = r.str("password").trim();
		User u = s.byPhone(phone);
		if (u == null) {
			return env(1, "用户不存在");
		}
		if (password.length() == 0) {
			return env(1, "密码不能为空");
		}
		if (s.codes.get("1:" + phone) == null) {
			return env(1, "请先获取验证码");
		}
		if (!s.codes.get("1:" + phone).equals(r.str("code").trim())) {
			return env(1, "验证码不正确");
		}
		s.codes.remove("1:" + phone);
		u.passwordHash = Store.hash(password);
		return env(0, "修改成功");
	}

	private JSONObject mypage(Req r) {
		User u = s.user(r.num("userId"));
		if (u == null) {
			return data(1, "用户不存在", "");
		}
		return data(0, OK, obj("userId", u.id, "realname", u.realname, "fensi", s.fans(u.id), "guanzhu",
				s.following(u.id), "userImage", u.userImage, "gender", u.gender, "comeform", u.comefrom, "tag", u.signature));
	}

	private JSONObject userEdit(Req r) {
		User u = s.user(r.num("userId"));
		if (u == null) {
			return env(1, "用户不存在");
		}
		String name = r.str("realname").replaceAll("\\s", "");
		if (name.length() > 0) {
			u.realname = name;
		}
		String gender = r.str("gender").trim();
		if (gender.equals("0") || gender.equals("1")) {
			u.gender = Integer.parseInt(gender);
		}
		String from = r.str("comefrom").trim();
		if (from.length() > 0) {
			u.comefrom = from;
			u.comefromSet = true;
		}
		Part f = r.file("file") != null ? r.file("file") : r.files.isEmpty() ? null : r.files.get(0);
		if (f != null) {
			String old = u.userImage;
			u.userImage = s.save("avatar", f.data, ext(f, "png"));
			s.deleteFile(old);
		}
		JSONObject o = env(0, "修改成功");
		o.put("realname", u.realname);
		o.put("userImage", u.userImage);
		return o;
	}

	private JSONObject addComeform(Req r) {
		User u = s.user(r.num("userId"));
		if (u == null) {
			return env(1, "用户不存在");
		}
		// The located city fills the profile only until the user picks one in the profile editor.
		if (r.str("comefrom").trim().length() > 0 && !u.comefromSet) {
			u.comefrom = r.str("comefrom").trim();
		}
		return env(0, OK);
	}

	// ---------------------------------------------------------------- home, browse

	private JSONObject selected() {
		List<Rec> l = byPopularity(publicRecs());
		List<Rec> picked = new ArrayList<Rec>();
		for (Rec x : l) {
			if (x.selected) {
				picked.add(x);
			}
		}
		for (Rec x : l) {
			if (!x.selected) {
				picked.add(x);
			}
		}
		JSONArray shuju = new JSONArray();
		for (Rec x : picked.subList(0, Math.min(20, picked.size()))) {
			shuju.add(homeItem(x));
		}
		JSONArray guanggao = new JSONArray();
		for (Integer id : s.banners) {
			if (s.specials.containsKey(id)) {
				guanggao.add(obj("id", id, "img", s.specials.get(id).img));
			}
		}
		if (guanggao.isEmpty()) {
			for (Special sp : s.specials.values()) {
				guanggao.add(obj("id", sp.id, "img", sp.img));
			}
		}
		return data(0, OK, obj("guanggao", json(guanggao), "shuju", json(shuju)));
	}

	private JSONObject nearHeat(Req r) {
		final double lat = r.dbl("usery"), lng = r.dbl("userx");
		if (lat == 0 && lng == 0) {
			return data(1, "定位失败，请稍后再试", "[]");
		}
		JSONArray a = new JSONArray();
		for (Rec x : byDistance(publicRecs(), lat, lng)) {
			if (a.size() < 20 && Store.distance(lat, lng, x.lat, x.lng) <= 10000) {
				a.add(homeItem(x));
			}
		}
		return data(0, OK, a);
	}

	private JSONObject categoryContent(Req r) {
		String zone = r.str("scenic").trim();
		int type = r.num("parentid"), order = r.num("orderby"), pageNo = Math.max(1, r.num("pageNo"));
		double lat = r.dbl("usery"), lng = r.dbl("userx");
		if (lat == 0 && lng == 0 && s.scenic.containsKey(zone)) {
			lat = s.scenic.get(zone)[0];
			lng = s.scenic.get(zone)[1];
		}
		List<Rec> l = new ArrayList<Rec>();
		for (Rec x : publicRecs()) {
			if (x.zone.equals(zone) && (type == 0 || x.type == type)) {
				l.add(x);
			}
		}
		// orderby: 0 most popular, 1 newest, 2 nearest.
		l = order == 2 ? byDistance(l, lat, lng) : order == 1 ? byNewest(l) : byPopularity(l);
		JSONArray shuju = new JSONArray();
		for (Rec x : page(l, pageNo, 8)) {
			shuju.add(obj("id", x.id, "mark", 0, "img", first(x), "userImg", avatar(x.userId), "positionName",
					x.positionName, "tag", x.tag, "dianzhan", s.likesOf(x.id).size(), "views", x.views));
		}
		// Specials of the scenic area are the image rows the app inserts into full pages, two a page.
		List<Special> ads = new ArrayList<Special>();
		for (Special sp : s.specials.values()) {
			if (sp.zone.equals(zone)) {
				ads.add(sp);
			}
		}
		JSONArray guanggao = new JSONArray();
		for (Special sp : page(ads, pageNo, 2)) {
			guanggao.add(obj("id", sp.id, "mark", 1, "img", sp.img, "userImg", "", "positionName", sp.name, "tag",
					sp.detailed, "dianzhan", 0, "views", 0));
		}
		JSONObject o = data(0, OK, obj("shuju", json(shuju), "guanggao", json(guanggao)));
		o.put("shujuTotalPage", pages(l.size(), 8));
		o.put("guanggaoTotalPage", pages(ads.size(), 2));
		return o;
	}

	// ---------------------------------------------------------------- record details, likes, comments

	private JSONObject getContent(Req r) {
		Rec x = s.records.get(r.num("contentId"));
		if (x == null) {
			return data(1, "内容不存在", "");
		}
		int viewer = r.num("userId");
		x.views++;
		JSONObject main = obj("contentUserId", x.userId, "contentUsername", name(x.userId), "contentUserImg",
				avatar(x.userId), "Img", new JSONArray(new ArrayList<Object>(x.images)), "tag", x.tag, "releaseDate",
				Store.date(x.created), "address", x.positionName, "address_details", x.addressDetails, "mediaPath",
				x.audio, "mediaDate", x.videoTime, "coordinate", x.lat + "," + x.lng, "html",
				"http://" + r.host + "/getContent1.app?contentId=" + x.id, "commentc", s.commentCount(x.id),
				"dianzhanc", s.likesOf(x.id).size(), "flagAttention", s.follow(viewer, x.userId) != null ? 1 : 0);
		JSONObject topic = new JSONObject(true);
		for (Special sp : s.specials.values()) {
			if (sp.stops.contains(x.id)) {
				topic = obj("id", sp.id, "name", sp.name);
				break;
			}
		}
		return data(0, OK, obj("flag", s.like(viewer, x.id) != null ? 1 : 0, "zhengwen", json(main), "tuijian", json(topic)));
	}

	private JSONObject like(Req r, boolean add) {
		int userId = r.num("userId"), contentId = r.num("contentId");
		Like l = s.like(userId, contentId);
		if (!add) {
			if (l == null) {
				return env(1, "取消失败");
			}
			s.likes.remove(l);
			return env(0, "取消成功");
		}
		if (s.user(userId) == null) {
			return env(1, "请先登录");
		}
		if (!s.records.containsKey(contentId)) {
			return env(1, "内容不存在");
		}
		if (l != null) {
			return env(1, "已经赞过了");
		}
		l = new Like();
		l.userId = userId;
		l.contentId = contentId;
		s.likes.add(l);
		return env(0, "点赞成功");
	}

	private JSONObject listComment(Req r) {
		int contentId = r.num("contentId");
		JSONArray comments = new JSONArray(), likers = new JSONArray();
		List<Comment> l = new ArrayList<Comment>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (s.comments.get(i).contentId == contentId) {
				l.add(s.comments.get(i));
			}
		}
		for (Comment c : page(l, Math.max(1, r.num("pageNo")), PAGE)) {
			// A reply reads as the app shows it right after sending: "回复<name>:<text>".
			String text = c.replyToUserId > 0 ? "回复" + name(c.replyToUserId) + ":" + c.text : c.text;
			comments.add(obj("commentid", c.id, "userId", c.userId, "username", name(c.userId), "userImg",
					avatar(c.userId), "plcontent", text, "date", Store.date(c.time)));
		}
		List<Like> likes = s.likesOf(contentId);
		for (Like k : likes) {
			likers.add(obj("dianzhanid", k.userId, "Img", avatar(k.userId), "dianzhanName", name(k.userId)));
		}
		boolean known = s.records.containsKey(contentId);
		JSONObject o = data(known ? 0 : 1, known ? OK : "内容不存在",
				obj("Comment", comments, "count", likes.size(), "dianzhan", likers));
		o.put("totalPage", pages(l.size(), PAGE));
		return o;
	}

	private JSONObject listLikes(Req r) {
		int contentId = r.num("contentId"), viewer = r.num("userId");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Like k : s.likesOf(contentId)) {
			User u = s.user(k.userId);
			l.add(obj("dianzhanid", k.userId, "Img", avatar(k.userId), "dianzhanName", name(k.userId), "tag",
					u == null ? "" : u.signature, "flagAttention", s.follow(viewer, k.userId) != null ? 1 : 0));
		}
		boolean known = s.records.containsKey(contentId);
		return paged(known ? 0 : 1, known ? OK : "内容不存在", l, r);
	}

	private JSONObject comment(Req r, boolean reply) {
		int userId = r.num("userId");
		int contentId = r.params.containsKey("contendId") ? r.num("contendId") : r.num("contentId");
		String text = r.str("plcontent").trim();
		Rec x = s.records.get(contentId);
		if (s.user(userId) == null) {
			return env(1, "请先登录");
		}
		if (x == null) {
			return env(1, "内容不存在");
		}
		if (text.length() == 0) {
			return env(1, "内容不能为空");
		}
		Comment c = new Comment();
		c.contentId = contentId;
		c.userId = userId;
		c.text = text;
		c.notifyUserId = x.userId;
		if (reply) {
			c.replyToCommentId = r.num("backcontentId");
			c.replyToUserId = r.num("backuserId");
			for (Comment t : s.comments) {
				if (t.id == c.replyToCommentId && c.replyToUserId == 0) {
					c.replyToUserId = t.userId;
				}
			}
			if (s.user(c.replyToUserId) == null) {
				return env(1, "回复的评论不存在");
			}
			c.notifyUserId = c.replyToUserId;
		}
		if (c.notifyUserId == userId) {
			c.notifyUserId = 0;
		}
		c.read = c.notifyUserId == 0;
		s.addComment(c);
		JSONObject o = env(0, reply ? "回复成功" : "评论成功");
		o.put("id", c.id);
		return o;
	}

	private JSONObject attention(Req r, boolean add) {
		int userId = r.num("userId"), by = r.num("byuserId");
		Follow f = s.follow(userId, by);
		if (!add) {
			if (f == null) {
				return env(1, "取消失败");
			}
			s.follows.remove(f);
			return env(0, "取消成功");
		}
		if (s.user(userId) == null || s.user(by) == null) {
			return env(1, "用户不存在");
		}
		if (userId == by) {
			return env(1, "不能关注自己");
		}
		if (f != null) {
			return env(1, "已经关注");
		}
		f = new Follow();
		f.userId = userId;
		f.byuserId = by;
		s.follows.add(f);
		return env(0, "关注成功");
	}

	private JSONObject report(Req r, boolean ofComment) {
		if (r.str("description").trim().length() == 0) {
			return env(1, "请选择举报原因");
		}
		Map<String, String> row = new TreeMap<String, String>();
		row.put("kind", ofComment ? "comment" : "content");
		row.put("contentId", r.str("contentId"));
		row.put("description", r.str("description"));
		if (ofComment) {
			row.put("username", r.str("username"));
			row.put("plContent", r.str("plContent"));
		}
		row.put("date", Store.date(System.currentTimeMillis()));
		s.reports.add(row);
		return env(0, "举报成功");
	}

	// ---------------------------------------------------------------- publish, my records

	private JSONObject topic(Req r) {
		// The app URL-encodes every text value itself before the multipart upload.
		User u = s.user(num(dec(r.str("userId"))));
		if (u == null) {
			return env(1, "请先登录");
		}
		List<Part> images = new ArrayList<Part>();
		Part audio = null;
		for (Part p : r.files) {
			if (p.contentType.toLowerCase().startsWith("image/")
					|| Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(ext(p, ""))) {
				images.add(p);
			} else if (audio == null) {
				audio = p;
			}
		}
		if (images.isEmpty()) {
			return env(1, "请至少添加一张图片");
		}
		if (audio == null) {
			return env(1, "请先录音");
		}
		Collections.sort(images, new Comparator<Part>() {
			@Override
			public int compare(Part a, Part b) {
				return a.fileName.compareTo(b.fileName);
			}
		});
		Rec x = new Rec();
		x.userId = u.id;
		String[] lngLat = dec(r.str("coordinate")).split(",");
		x.lng = lngLat.length == 2 ? dbl(lngLat[0]) : 0;
		x.lat = lngLat.length == 2 ? dbl(lngLat[1]) : 0;
		x.tag = dec(r.str("tag"));
		x.positionName = dec(r.str("tagName"));
		x.addressDetails = dec(r.str("snippet"));
		x.poiId = r.str("poiId");
		x.type = num(dec(r.str("type"))) > 0 ? num(dec(r.str("type"))) : 96;
		x.zone = dec(r.str("zone")).length() > 0 ? dec(r.str("zone")) : "其他";
		x.city = dec(r.str("city"));
		String open = dec(r.str("isopen"));
		x.open = !open.equals("私密") && !open.equals("0");
		x.videoTime = dec(r.str("videoTime"));
		String folder = new SimpleDateFormat("yyyyMM").format(x.created);
		for (Part p : images) {
			x.images.add(s.save(folder, p.data, ext(p, "jpg")));
		}
		x.audio = s.save(folder, audio.data, ext(audio, "aac"));
		s.addRec(x);
		JSONObject o = env(0, "发布成功");
		o.put("id", x.id);
		return o;
	}

	private JSONObject myRecords(Req r) {
		int userId = r.num("userId");
		List<Rec> mine = new ArrayList<Rec>();
		for (Rec x : s.records.values()) {
			if (x.userId == userId) {
				mine.add(x);
			}
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Rec x : byNewest(mine)) {
			l.add(obj("contentId", x.id, "contentImg", first(x), "userImage", avatar(x.userId), "dianzhanc",
					s.likesOf(x.id).size(), "view", x.views, "address", x.positionName, "tag", x.tag, "date",
					Store.date(x.created), "isopen", x.open ? 1 : 0));
		}
		boolean known = s.user(userId) != null;
		return paged(known ? 0 : 1, known ? OK : "用户不存在", l, r);
	}

	private JSONObject deleteContent(Req r) {
		Rec x = s.records.get(r.num("contentId"));
		if (x == null) {
			return env(1, "内容不存在");
		}
		s.deleteRec(x);
		return env(0, "删除成功");
	}

	private JSONObject updateOpen(Req r) {
		Rec x = s.records.get(r.num("contentId"));
		if (x == null) {
			return env(1, "内容不存在");
		}
		x.open = !"0".equals(r.str("isopen").trim());
		return env(0, "修改成功");
	}

	private JSONObject myLikes(Req r) {
		int userId = r.num("userId");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = s.likes.size() - 1; i >= 0; i--) {
			Like k = s.likes.get(i);
			Rec x = s.records.get(k.contentId);
			if (k.userId == userId && x != null && (x.open || x.userId == userId)) {
				l.add(obj("contentId", x.id, "Img", first(x)));
			}
		}
		return paged(0, OK, l, r);
	}

	private JSONObject feedback(Req r) {
		if (r.str("content").trim().length() == 0) {
			return env(1, "反馈内容不能为空");
		}
		Map<String, String> row = new TreeMap<String, String>(r.params);
		row.put("date", Store.date(System.currentTimeMillis()));
		s.feedback.add(row);
		return env(0, "感谢您的反馈");
	}

	// ---------------------------------------------------------------- search

	private JSONObject search(Req r) {
		double lat = r.dbl("usery"), lng = r.dbl("userx"), dis = r.dbl("dis");
		List<Rec> near = byDistance(publicRecs(), lat, lng);
		List<Rec> in = new ArrayList<Rec>(), out = new ArrayList<Rec>();
		for (Rec x : near) {
			if (Store.distance(lat, lng, x.lat, x.lng) <= dis) {
				in.add(x);
			} else if (out.size() < 10) {
				out.add(x);
			}
		}
		// The app always shows three cards from "outside": fill up with the nearest ones overall.
		for (int i = 0; out.size() < 3 && i < near.size(); i++) {
			if (!out.contains(near.get(i))) {
				out.add(near.get(i));
			}
		}
		JSONObject o = data(0, OK, obj("inside", json(searchItems(in)), "outside", json(searchItems(out))));
		o.put("userx", number(r.str("userx")));
		o.put("usery", number(r.str("usery")));
		return o;
	}

	private JSONArray searchItems(List<Rec> l) {
		JSONArray a = new JSONArray();
		for (Rec x : l) {
			a.add(obj("contentId", x.id, "lat", x.lat, "lng", x.lng, "positionName", x.positionName));
		}
		return a;
	}

	private JSONObject searchByName(Req r) {
		String keyword = r.str("tag"), k = keyword.trim().toLowerCase();
		JSONArray a = new JSONArray();
		for (Rec x : byPopularity(publicRecs())) {
			if (k.length() > 0 && a.size() < 20
					&& (x.tag + "\n" + x.positionName + "\n" + x.addressDetails + "\n" + x.zone).toLowerCase().contains(k)) {
				a.add(obj("contentId", x.id, "title", x.positionName, "tag", x.tag));
			}
		}
		JSONObject o = data(0, OK, a);
		o.put("tag", keyword);
		return o;
	}

	// ---------------------------------------------------------------- specials

	private JSONObject specialModel(Req r) {
		String city = r.str("city").trim();
		JSONArray a = new JSONArray();
		for (Store.Channel c : s.channels.values()) {
			if (city.length() == 0 || c.city.equals(city)) {
				a.add(obj("id", c.id, "name", c.name, "img", c.img));
			}
		}
		return data(0, OK, a);
	}

	private JSONObject specialList(Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Special sp : s.specials.values()) {
			if (sp.channelId == r.num("channelId")) {
				l.add(obj("id", sp.id, "img", sp.img, "name", sp.name));
			}
		}
		return paged(0, OK, l, r);
	}

	private JSONObject special(Req r) {
		Special sp = s.specials.get(r.num("id"));
		if (sp == null) {
			return env(1, "专题不存在");
		}
		List<Rec> stops = new ArrayList<Rec>();
		for (Integer id : sp.stops) {
			if (s.records.containsKey(id)) {
				stops.add(s.records.get(id));
			}
		}
		JSONArray route = new JSONArray(), nearby = new JSONArray(), others = new JSONArray();
		for (Rec x : stops) {
			route.add(routeItem(x, 0));
		}
		// Nearby records: around the user when located, else around the first stop.
		double lat = r.dbl("usery"), lng = r.dbl("userx");
		if (lat == 0 && lng == 0 && !stops.isEmpty()) {
			lat = stops.get(0).lat;
			lng = stops.get(0).lng;
		}
		List<Rec> near = byDistance(publicRecs(), lat, lng);
		for (Rec x : near) {
			if (nearby.size() < 4 && !stops.contains(x)) {
				nearby.add(routeItem(x, 1));
			}
		}
		for (int i = 0; nearby.size() < 2 && i < near.size(); i++) {
			nearby.add(routeItem(near.get(i), 1));
		}
		List<Special> pool = new ArrayList<Special>();
		for (Special o : s.specials.values()) {
			if (o.id != sp.id) {
				pool.add(o);
			}
		}
		Collections.shuffle(pool, random);
		if (pool.isEmpty()) {
			pool.add(sp);
		}
		// Exactly three other topics, repeating where there are fewer: the topic screen builds three footer pages.
		for (int i = 0; i < 3; i++) {
			others.add(obj("specialId", pool.get(i % pool.size()).id, "img", pool.get(i % pool.size()).img));
		}
		boolean collected = false;
		for (Store.Collect c : s.collects) {
			collected |= c.userId == r.num("userId") && c.specialId == sp.id;
		}
		JSONObject o = env(0, OK);
		o.put("isCollection", collected ? 1 : 0);
		o.put("name", sp.name);
		o.put("detailed", sp.detailed);
		o.put("path", sp.path);
		o.put("zhuanti", json(route));
		o.put("fujin", json(nearby));
		o.put("suijizhuanti", json(others));
		return o;
	}

	private JSONObject routeItem(Rec x, int mark) {
		return obj("id", x.id, "mark", mark, "flag", 0, "title", x.positionName, "img", first(x), "x", x.lng, "y",
				x.lat, "positionName", x.positionName, "tag", x.tag, "dianzhan", s.likesOf(x.id).size(), "views",
				x.views, "userImg", avatar(x.userId));
	}

	private JSONObject collect(Req r, boolean add) {
		int userId = r.num("userId"), id = r.num("channelId");
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			if (s.collects.get(i).userId == userId && s.collects.get(i).specialId == id) {
				if (add) {
					return env(0, "收藏成功");
				}
				s.collects.remove(i);
			}
		}
		if (!add) {
			return env(0, "取消收藏成功");
		}
		if (s.user(userId) == null) {
			return env(1, "请先登录");
		}
		if (!s.specials.containsKey(id)) {
			return env(1, "专题不存在");
		}
		Store.Collect c = new Store.Collect();
		c.userId = userId;
		c.specialId = id;
		s.collects.add(c);
		return env(0, "收藏成功");
	}

	private JSONObject myCollections(Req r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			Special sp = s.specials.get(s.collects.get(i).specialId);
			if (s.collects.get(i).userId == r.num("userId") && sp != null) {
				l.add(obj("id", sp.id, "img", sp.img, "name", sp.name));
			}
		}
		return paged(0, OK, l, r);
	}

	// ---------------------------------------------------------------- people, messages

	private JSONObject fans(Req r, boolean followers) {
		User u = s.user(r.num("userId"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = s.follows.size() - 1; u != null && i >= 0; i--) {
			Follow f = s.follows.get(i);
			User o = s.user(followers ? (f.byuserId == u.id ? f.userId : 0) : (f.userId == u.id ? f.byuserId : 0));
			if (o != null) {
				l.add(obj("userid", o.id, "realname", o.realname, "userImage", o.userImage, "userImg", o.userImage,
						"headImage", o.userImage, "gender", o.gender, "comeform", o.comefrom, "tag", o.signature,
						"flagAttention", s.follow(u.id, o.id) != null ? 1 : 0));
			}
		}
		return paged(u != null ? 0 : 1, u != null ? OK : "用户不存在", l, r);
	}

	private JSONObject isMessage(Req r) {
		int userId = r.num("userId");
		int comment = 0, message = 0;
		for (Comment c : s.comments) {
			comment |= c.notifyUserId == userId && !c.read ? 1 : 0;
		}
		for (SysMsg m : s.sysMsgs) {
			message |= m.userId == userId && !m.read ? 1 : 0;
		}
		JSONObject o = env(0, OK);
		o.put("messageFlag", message);
		o.put("commentFlag", comment);
		return o;
	}

	/** Comments and replies addressed to the user, newest first; a page once delivered counts as read. */
	private JSONObject myMessage(Req r) {
		int userId = r.num("userId");
		List<Comment> mine = new ArrayList<Comment>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (s.comments.get(i).notifyUserId == userId) {
				mine.add(s.comments.get(i));
			}
		}
		List<Comment> page = page(mine, Math.max(1, r.num("pageNo")), PAGE);
		JSONArray a = new JSONArray();
		for (Comment c : page) {
			a.add(obj("id", c.id, "contentId", c.contentId, "userid", c.userId, "userName", name(c.userId), "userImg",
					avatar(c.userId), "date", Store.date(c.time), "tag", c.text, "flag", c.read ? 1 : 0));
			c.read = true;
		}
		JSONObject o = data(0, OK, a);
		o.put("totalPage", pages(mine.size(), PAGE));
		return o;
	}

	private JSONObject systemMessage(Req r) {
		int userId = r.num("userId");
		List<SysMsg> mine = new ArrayList<SysMsg>();
		for (SysMsg m : s.sysMsgs) {
			if (m.userId == userId) {
				mine.add(m);
			}
		}
		Collections.sort(mine, new Comparator<SysMsg>() {
			@Override
			public int compare(SysMsg a, SysMsg b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		JSONArray a = new JSONArray();
		for (SysMsg m : page(mine, Math.max(1, r.num("pageNo")), PAGE)) {
			a.add(obj("id", m.id, "title", m.title, "content", m.content, "date", Store.date(m.time), "flag", m.read ? 1 : 0));
			m.read = true;
		}
		JSONObject o = data(0, OK, a);
		o.put("totalPage", pages(mine.size(), PAGE));
		return o;
	}

	private JSONObject deleteSystemMessage(Req r) {
		for (SysMsg m : s.sysMsgs) {
			if (m.id == r.num("id")) {
				s.sysMsgs.remove(m);
				return env(0, "删除成功");
			}
		}
		return env(1, "消息不存在");
	}

	// ---------------------------------------------------------------- helpers

	private List<Rec> publicRecs() {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec x : s.records.values()) {
			if (x.open) {
				l.add(x);
			}
		}
		return l;
	}

	private List<Rec> byPopularity(List<Rec> l) {
		final Map<Integer, Integer> likes = new TreeMap<Integer, Integer>();
		for (Rec x : l) {
			likes.put(x.id, s.likesOf(x.id).size());
		}
		Collections.sort(l, new Comparator<Rec>() {
			@Override
			public int compare(Rec a, Rec b) {
				int c = likes.get(b.id) - likes.get(a.id);
				return c != 0 ? c : b.views - a.views;
			}
		});
		return l;
	}

	private static List<Rec> byNewest(List<Rec> l) {
		Collections.sort(l, new Comparator<Rec>() {
			@Override
			public int compare(Rec a, Rec b) {
				return a.created != b.created ? Long.compare(b.created, a.created) : b.id - a.id;
			}
		});
		return l;
	}

	private static List<Rec> byDistance(List<Rec> l, final double lat, final double lng) {
		Collections.sort(l, new Comparator<Rec>() {
			@Override
			public int compare(Rec a, Rec b) {
				return Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng));
			}
		});
		return l;
	}

	private JSONObject homeItem(Rec x) {
		return obj("contentId", x.id, "Img", first(x), "userImg", avatar(x.userId), "views", x.views, "dianzhan",
				s.likesOf(x.id).size(), "tag", x.tag, "positionName", x.positionName);
	}

	private static String first(Rec x) {
		return x.images.isEmpty() ? "" : x.images.get(0);
	}

	private String name(int userId) {
		User u = s.user(userId);
		return u == null ? "" : u.realname;
	}

	private String avatar(int userId) {
		User u = s.user(userId);
		return u == null ? "" : u.userImage;
	}

	/** File extension of an upload (lower case, letters/digits only), or the default. */
	private static String ext(Part p, String def) {
		String n = p.fileName.toLowerCase();
		String e = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
		return e.matches("[a-z0-9]{1,5}") ? e : def;
	}

	private static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The request's number text echoed as a JSON number (0 when it is not a number). */
	private static Number number(String v) {
		try {
			return new java.math.BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	static JSONObject env(int ret, String detail) {
		return obj("Return", ret, "Detail", detail);
	}

	/** Envelope with Data as JSON text (a String is sent as it is). */
	static JSONObject data(int ret, String detail, Object data) {
		JSONObject o = env(ret, detail);
		o.put("Data", data instanceof String ? data : json(data));
		return o;
	}

	static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	static <T> List<T> page(List<T> l, int pageNo, int size) {
		int from = (Math.max(1, pageNo) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
	}

	static int pages(int n, int size) {
		return (n + size - 1) / size;
	}

	private static JSONObject paged(int ret, String detail, List<JSONObject> l, Req r) {
		JSONObject o = data(ret, detail, page(l, Math.max(1, r.num("pageNo")), PAGE));
		o.put("totalPage", pages(l.size(), PAGE));
		return o;
	}
}
