// Stand-in for the app's API server, which can't be had: a small HTTP server on 127.0.0.1 that answers
// every /mapi/*.json the app calls from in-memory state seeded from stubs/server/seed.json, and serves
// generated and uploaded images under /img/.
package yingji.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	public static final int DEFAULT_PORT = 18765;
	static final String DEFAULT_AVATAR = "/img/gen/9E9E9E/0_120x120.png";
	private static ApiServer running;

	static class User { int id, city; String mobile, pwd, name, gender, description, image, trd; }
	static class YingJi { int id, user_id, views, background_music = -1; String title, cover, created; List<String> images; }
	static class Danmu { int yingji_id, stage_id; List<String> texts; }
	static class Seed { List<User> users; List<YingJi> yingjis; int[][] follows, favourites; List<Danmu> danmus; String[][] subtitles; }

	private final HttpServer http;
	private final String base;
	private final Random random = new SecureRandom();
	private Map<Integer, User> users;
	private Map<Integer, YingJi> yingjis;
	private List<int[]> follows, favourites; // {from, to} / {user, yingji}, oldest first
	private Map<String, List<String>> danmus;
	private String[][] subtitles;
	private Map<String, String> codes, codeIds;
	private Map<String, byte[]> files;
	private int nextUser, nextYingJi, nextUpload;
	private final Map<String, String> lastQuery = new HashMap<>();

	/** Starts the server once (port from the setting yingji.host, else 18765) and returns it. */
	public static synchronized ApiServer start() {
		if (running == null) {
			int port = DEFAULT_PORT;
			try {
				int p = URI.create(System.getProperty("yingji.host", "")).getPort();
				if (p > 0) port = p;
			} catch (IllegalArgumentException e) {
			}
			running = new ApiServer(port);
			if (System.getProperty("yingji.host") == null) System.setProperty("yingji.host", running.url());
		}
		return running;
	}

	private ApiServer(int port) {
		reset();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		System.out.println("[ApiServer] listening on " + base);
	}

	public void stop() {
		synchronized (ApiServer.class) {
			http.stop(0);
			if (running == this) running = null;
		}
	}

	public String url() {
		return base;
	}

	/** Drops every change and reloads the state from the seed file. */
	public synchronized void reset() {
		Seed s;
		try {
			s = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("yingji.seed", "stubs/server/seed.json"))), UTF_8), Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = new LinkedHashMap<>();
		yingjis = new LinkedHashMap<>();
		follows = new ArrayList<>();
		favourites = new ArrayList<>();
		danmus = new HashMap<>();
		codes = new HashMap<>();
		lastQuery.clear();
		codeIds = new HashMap<>();
		files = new HashMap<>();
		nextUser = nextYingJi = 1;
		nextUpload = 1;
		for (User u : s.users) {
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
		}
		for (YingJi y : s.yingjis) {
			yingjis.put(y.id, y);
			nextYingJi = Math.max(nextYingJi, y.id + 1);
		}
		for (int[] f : s.follows) follows.add(f);
		for (int[] f : s.favourites) favourites.add(f);
		for (Danmu d : s.danmus) danmus.put(d.yingji_id + ":" + d.stage_id, new ArrayList<>(d.texts));
		subtitles = s.subtitles;
	}

	// ---- reads for tests ----

	/** The code the last send_authcode.json made for this mobile, or null. */
	public synchronized String lastAuthCode(String mobile) {
		return codes.get(mobile);
	}

	/** The id of the user with this mobile, 0 when none. */
	public synchronized int userId(String mobile) {
		User u = byMobile(mobile);
		return u == null ? 0 : u.id;
	}

	public synchronized String password(String mobile) {
		User u = byMobile(mobile);
		return u == null ? null : u.pwd;
	}

	public synchronized boolean isFavorite(int userId, int yingjiId) {
		return indexOf(favourites, userId, yingjiId) >= 0;
	}

	public synchronized boolean isFollowing(int userId, int desUserId) {
		return indexOf(follows, userId, desUserId) >= 0;
	}

	/** The view count of a 影集, -1 when it does not exist. */
	public synchronized int viewCount(int yingjiId) {
		YingJi y = yingjis.get(yingjiId);
		return y == null ? -1 : y.views;
	}

	/** The id of the newest 影集 (the one publish.json made last). */
	public synchronized int lastYingJiId() {
		return nextYingJi - 1;
	}

	public synchronized int uploadCount() {
		return nextUpload - 1;
	}

	/** The query string (after '?') of the last HTTP request to this endpoint, e.g. "login" ("null" when it had none), or null. */
	public synchronized String lastQuery(String name) {
		return lastQuery.get(name);
	}

	/** Answers an endpoint in process, e.g. call("user_show", "user_id=1"); null for an unknown one. */
	public synchronized String call(String name, String query) {
		Map<String, String> p = new HashMap<>();
		form(query, p);
		JsonObject r = api(name, p);
		return r == null ? null : r.toString();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/img/")) {
				body = image(path);
				if (body == null) {
					status = 404;
					body = new byte[0];
				} else {
					type = body.length > 0 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				}
			} else {
				Map<String, String> p = params(ex);
				JsonObject r = null;
				if (path.startsWith("/mapi/") && path.endsWith(".json")) {
					String name = path.substring(6, path.length() - 5);
					synchronized (this) {
						lastQuery.put(name, String.valueOf(ex.getRequestURI().getRawQuery()));
						r = api(name, p);
					}
				}
				if (r == null) {
					status = 404;
					r = ret(400010, "没有此接口");
				}
				body = r.toString().getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = ret(400040, String.valueOf(e)).toString().getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query string, plus an urlencoded or multipart body; a file part's bytes are kept as an ISO-8859-1 string. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().get("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";,\\]]+)").matcher(ct);
		if (ct.toLowerCase().contains("multipart/form-data") && b.find()) {
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				String data = part.substring(h + 4);
				if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
				p.put(n.group(1), part.substring(0, h).contains("filename=") ? data : new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		} else if (body.length > 0) {
			form(new String(body, UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- the API ----

	private JsonObject api(String name, Map<String, String> p) {
		int viewer = num(p.get("user_id"), 0);
		User me = users.get(viewer);
		switch (name) {
		case "login": {
			User u = byMobile(p.get("mobile"));
			if (u == null) return ret(400020, "该手机号未注册");
			if (!u.pwd.equals(p.get("pwd"))) return ret(400001, "手机号或密码错误");
			return login(u, "登录成功");
		}
		case "trd_login": {
			if (empty(p.get("3rd_uid"))) return ret(400030, "必填参数为空！");
			String key = p.get("3rd_from") + ":" + p.get("3rd_uid");
			for (User u : users.values()) {
				if (key.equals(u.trd)) return login(u, "登录成功");
			}
			User u = newUser(null, null);
			u.trd = key;
			if (!empty(p.get("3rd_user_name"))) u.name = p.get("3rd_user_name");
			if (!empty(p.get("3rd_user_image_url"))) u.image = p.get("3rd_user_image_url");
			if (!empty(p.get("3rd_gender"))) u.gender = p.get("3rd_gender");
			return login(u, "登录成功");
		}
		case "send_authcode": {
			String mobile = p.get("mobile");
			if (empty(mobile)) return ret(400030, "必填参数为空！");
			boolean known = byMobile(mobile) != null;
			if ("1".equals(p.get("stype")) && known) return ret(400010, "该手机号已注册");
			if ("2".equals(p.get("stype")) && !known) return ret(400020, "该手机号未注册");
			String code = String.valueOf(1000 + random.nextInt(9000));
			String codeId = String.valueOf(100000 + random.nextInt(900000));
			codes.put(mobile, code);
			codeIds.put(mobile, codeId);
			System.out.println("[ApiServer] authcode for " + mobile + ": " + code);
			JsonObject r = ok("验证码已发送");
			r.addProperty("codeid", codeId);
			r.addProperty("codetype", empty(p.get("stype")) ? "1" : p.get("stype"));
			return r;
		}
		case "authcode": {
			String mobile = p.get("mobile");
			String code = codes.get(mobile);
			if (code == null || !code.equals(p.get("code")) || (p.get("codeid") != null && !p.get("codeid").equals(codeIds.get(mobile))))
				return ret(400001, "验证码错误");
			JsonObject r = ok("验证成功");
			r.addProperty("s_token", Long.toHexString(random.nextLong()));
			return r;
		}
		case "register": {
			String mobile = p.get("mobile"), pwd = p.get("pwd");
			if (empty(mobile) || empty(pwd)) return ret(400030, "必填参数为空！");
			if (byMobile(mobile) != null) return ret(400010, "该手机号已注册");
			return login(newUser(mobile, pwd), "注册成功");
		}
		case "find_pwd": {
			User u = byMobile(p.get("mobile"));
			if (u == null) return ret(400020, "该手机号未注册");
			if (empty(p.get("pwd"))) return ret(400030, "必填参数为空！");
			u.pwd = p.get("pwd");
			return ok("密码已重置");
		}
		case "user_show":
		case "tuser_show": {
			User u = users.get(name.equals("user_show") ? viewer : num(p.get("des_user_id"), 0));
			if (u == null) return ret(400020, "用户不存在");
			JsonObject r = ok("");
			r.add("user_info", userJson(u, viewer));
			return r;
		}
		case "modify_user_name":
		case "modify_user_description":
		case "modify_user_city":
		case "modify_user_gender":
		case "modify_user_image": {
			if (me == null) return ret(400001, "请先登录");
			String field = name.equals("modify_user_image") ? "image_url" : "user_" + name.substring(12);
			String v = p.get(field);
			if (v == null || (v.isEmpty() && !field.equals("user_description"))) return ret(400030, "必填参数为空！");
			if (field.equals("user_name")) me.name = v;
			if (field.equals("user_description")) me.description = v;
			if (field.equals("user_city")) me.city = num(v, 0);
			if (field.equals("user_gender")) me.gender = v;
			if (field.equals("image_url")) me.image = v;
			JsonObject r = ok("修改成功");
			r.add("user_info", userJson(me, viewer));
			return r;
		}
		case "imgUpload": {
			String f = p.get("imgupload");
			if (empty(f)) return ret(400030, "没有上传文件");
			byte[] data = f.getBytes(ISO_8859_1);
			String path = "/img/up/" + nextUpload++ + (data[0] == (byte) 0x89 ? ".png" : ".jpg");
			files.put(path, data);
			JsonObject r = ok("上传成功");
			r.addProperty("img_url", base + path);
			return r;
		}
		case "publish": {
			if (me == null) return ret(400001, "请先登录");
			List<String> imgs = new ArrayList<>();
			for (String s : String.valueOf(p.get("imglist")).split("\\|")) {
				if (!s.isEmpty() && !s.equals("null")) imgs.add(s);
			}
			if (empty(p.get("title")) || imgs.isEmpty()) return ret(400030, "必填参数为空！");
			YingJi y = new YingJi();
			y.id = nextYingJi++;
			y.user_id = me.id;
			y.title = p.get("title");
			y.images = imgs;
			y.cover = empty(p.get("title_image_url")) ? imgs.get(0) : p.get("title_image_url");
			y.background_music = num(p.get("background_music"), -1);
			y.created = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			yingjis.put(y.id, y);
			JsonObject r = ok("发布成功");
			r.addProperty("id", String.valueOf(y.id));
			return r;
		}
		case "favorite": {
			YingJi y = yingjis.get(num(p.containsKey("yingji_id") ? p.get("yingji_id") : p.get("id"), 0));
			if (me == null) return ret(400001, "请先登录");
			if (y == null) return ret(400020, "影集不存在");
			boolean add = !"0".equals(p.get("favorite"));
			int i = indexOf(favourites, me.id, y.id);
			if (add && i < 0) favourites.add(new int[] { me.id, y.id });
			if (!add && i >= 0) favourites.remove(i);
			JsonObject r = ok(add ? "收藏成功" : "已取消收藏");
			r.addProperty("user_isfavorite", add ? 1 : 0);
			return r;
		}
		case "user_follow": {
			User d = users.get(num(p.get("des_user_id"), 0));
			if (me == null) return ret(400001, "请先登录");
			if (d == null) return ret(400020, "用户不存在");
			if (d == me) return ret(400010, "不能关注自己");
			boolean add = !"0".equals(p.get("follow"));
			int i = indexOf(follows, me.id, d.id);
			if (add && i < 0) follows.add(new int[] { me.id, d.id });
			if (!add && i >= 0) follows.remove(i);
			JsonObject r = ok(add ? "关注成功" : "已取消关注");
			r.addProperty("user_isfollowing", add ? 1 : 0);
			return r;
		}
		case "delete_yingji": {
			YingJi y = yingjis.get(num(p.get("id"), 0));
			if (y == null) return ret(400020, "影集不存在");
			if (me == null || y.user_id != me.id) return ret(400001, "只能删除自己的影集");
			yingjis.remove(y.id);
			favourites.removeIf(f -> f[1] == y.id);
			danmus.keySet().removeIf(k -> k.startsWith(y.id + ":"));
			return ok("删除成功");
		}
		case "get_new": {
			String category = p.getOrDefault("category_id", "0");
			List<YingJi> list = newest(null);
			if (category.equals("1")) list.removeIf(y -> !isFollowing(viewer, y.user_id));
			if (category.equals("2")) list.sort(Comparator.comparingInt((YingJi y) -> -y.views));
			return page(itemsJson(list, viewer), p);
		}
		case "user_yingji_list": {
			int des = num(p.get("des_user_id"), viewer);
			return page(itemsJson(newest(des), viewer), p);
		}
		case "user_favourites_list": {
			List<YingJi> list = new ArrayList<>();
			for (int i = favourites.size() - 1; i >= 0; i--) {
				if (favourites.get(i)[0] == viewer && yingjis.containsKey(favourites.get(i)[1])) list.add(yingjis.get(favourites.get(i)[1]));
			}
			return page(itemsJson(list, viewer), p);
		}
		case "user_friends_list":
		case "user_followers_list": {
			boolean friends = name.equals("user_friends_list");
			List<JsonElement> list = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				int[] f = follows.get(i);
				User u = users.get(friends ? f[1] : f[0]);
				if ((friends ? f[0] : f[1]) == viewer && u != null) list.add(userJson(u, viewer));
			}
			return page(list, p);
		}
		case "get_detail": {
			YingJi y = yingjis.get(num(p.get("id"), 0));
			if (y == null) return ret(400020, "影集不存在");
			y.views++;
			JsonObject r = itemJson(y, viewer);
			r.addProperty("ErrorCode", 0);
			r.addProperty("message", "");
			r.addProperty("imglist", String.join("|", abs(y.images)));
			r.addProperty("user_isfavorite", isFavorite(viewer, y.id) ? 1 : 0);
			r.addProperty("longimg", "");
			r.add("comment_list", new JsonArray());
			JsonArray rec = new JsonArray();
			List<YingJi> others = newest(null);
			others.remove(y);
			others.sort(Comparator.comparingInt((YingJi o) -> -o.views));
			for (YingJi o : others.subList(0, Math.min(3, others.size()))) {
				JsonObject j = new JsonObject();
				j.addProperty("id", String.valueOf(o.id));
				j.addProperty("title", o.title);
				j.addProperty("image_url", abs(o.images.get(0)));
				j.addProperty("view_count", String.valueOf(o.views));
				rec.add(j);
			}
			r.add("Recommend", rec);
			return r;
		}
		case "get_danmus": {
			JsonArray a = new JsonArray();
			for (String s : danmus.getOrDefault(num(p.get("id"), 0) + ":" + num(p.get("stage_id"), 0), Collections.emptyList())) a.add(s);
			JsonObject r = ok("");
			r.addProperty("next_id", 0);
			r.add("danmus", a);
			return r;
		}
		case "get_subtitle_list": {
			JsonArray a = new JsonArray();
			for (int i = 0; i < Math.min(num(p.get("rcount"), subtitles.length), subtitles.length); i++) {
				JsonObject j = new JsonObject();
				j.addProperty("zh", subtitles[i][0]);
				j.addProperty("en", subtitles[i][1]);
				a.add(j);
			}
			JsonObject r = ok("");
			r.add("list", a);
			return r;
		}
		}
		return null;
	}

	private JsonObject page(List<? extends JsonElement> all, Map<String, String> p) {
		int from = Math.max(0, num(p.get("next_id"), 0));
		int per = num(p.get("perpage"), 10);
		if (per <= 0) per = 10;
		if (from >= all.size()) return ret(400050, "无可用数据！");
		JsonArray items = new JsonArray();
		for (JsonElement e : all.subList(from, Math.min(all.size(), from + per))) items.add(e);
		JsonObject r = ok("");
		r.addProperty("next_id", from + items.size());
		r.add("items", items);
		return r;
	}

	/** 影集 newest first, all of them or one user's. */
	private List<YingJi> newest(Integer userId) {
		List<YingJi> list = new ArrayList<>();
		for (YingJi y : yingjis.values()) {
			if (userId == null || y.user_id == userId) list.add(y);
		}
		list.sort(Comparator.comparing((YingJi y) -> y.created).thenComparingInt(y -> y.id).reversed());
		return list;
	}

	private List<JsonElement> itemsJson(List<YingJi> list, int viewer) {
		List<JsonElement> r = new ArrayList<>();
		for (YingJi y : list) r.add(itemJson(y, viewer));
		return r;
	}

	private JsonObject itemJson(YingJi y, int viewer) {
		JsonObject j = new JsonObject();
		j.addProperty("id", String.valueOf(y.id));
		j.addProperty("title", y.title);
		j.addProperty("time", y.created);
		j.addProperty("title_image_url", abs(y.cover == null ? y.images.get(0) : y.cover));
		j.addProperty("image_url", abs(y.images.get(0)));
		j.addProperty("background_music", y.background_music);
		j.addProperty("comment_count", "0");
		j.addProperty("view_count", String.valueOf(y.views));
		j.add("user_info", userJson(users.containsKey(y.user_id) ? users.get(y.user_id) : new User(), viewer));
		return j;
	}

	private JsonObject userJson(User u, int viewer) {
		JsonObject j = new JsonObject();
		int friends = 0, followers = 0, count = 0, favs = 0;
		for (int[] f : follows) {
			if (f[0] == u.id) friends++;
			if (f[1] == u.id) followers++;
		}
		for (YingJi y : yingjis.values()) if (y.user_id == u.id) count++;
		for (int[] f : favourites) if (f[0] == u.id) favs++;
		j.addProperty("user_id", u.id);
		j.addProperty("user_name", u.name == null ? "" : u.name);
		j.addProperty("user_image_url", abs(u.image));
		j.addProperty("user_gender", u.gender == null ? "" : u.gender);
		j.addProperty("user_description", u.description == null ? "" : u.description);
		j.addProperty("user_city", u.city);
		j.addProperty("user_friends_count", friends);
		j.addProperty("user_followers_count", followers);
		j.addProperty("user_isfollowing", isFollowing(viewer, u.id) ? 1 : 0);
		j.addProperty("yingjis_count", count);
		j.addProperty("favourites_count", favs);
		return j;
	}

	private JsonObject login(User u, String message) {
		JsonObject r = userJson(u, u.id);
		r.addProperty("ErrorCode", 0);
		r.addProperty("message", message);
		return r;
	}

	private User newUser(String mobile, String pwd) {
		User u = new User();
		u.id = nextUser++;
		u.mobile = mobile;
		u.pwd = pwd;
		u.name = "用户" + u.id;
		u.gender = "m";
		u.description = "";
		u.image = DEFAULT_AVATAR;
		users.put(u.id, u);
		return u;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile != null && mobile.equals(u.mobile)) return u;
		}
		return null;
	}

	private static int indexOf(List<int[]> pairs, int a, int b) {
		for (int i = 0; i < pairs.size(); i++) {
			if (pairs.get(i)[0] == a && pairs.get(i)[1] == b) return i;
		}
		return -1;
	}

	private String abs(String url) {
		return url == null ? "" : url.startsWith("/") ? base + url : url;
	}

	private List<String> abs(List<String> urls) {
		List<String> r = new ArrayList<>();
		for (String u : urls) r.add(abs(u));
		return r;
	}

	private static JsonObject ret(int code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("ErrorCode", code);
		r.addProperty("message", message);
		return r;
	}

	private static JsonObject ok(String message) {
		return ret(0, message);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---- images ----

	/** An uploaded file, or a generated PNG named /img/gen/RRGGBB/SHAPE_WxH.png (a light shape on a solid colour). */
	private synchronized byte[] image(String path) {
		byte[] data = files.get(path);
		Matcher m = Pattern.compile("/img/gen/([0-9A-Fa-f]{6})/(\\d)_(\\d{1,4})x(\\d{1,4})\\.png").matcher(path);
		if (data == null && m.matches()) {
			data = png(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(1), 16), m.group(2).charAt(0) - '0');
			files.put(path, data);
		}
		return data;
	}

	private static byte[] png(int w, int h, int rgb, int shape) {
		int light = ((rgb >> 16 & 255) + 255) / 2 << 16 | ((rgb >> 8 & 255) + 255) / 2 << 8 | ((rgb & 255) + 255) / 2;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + w * 3];
			int r = Math.min(w, h) / 3;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int dx = Math.abs(x - w / 2), dy = y - h / 2;
					boolean in = shape == 0 ? dx * dx + dy * dy <= r * r
							: shape == 1 ? dx <= r && Math.abs(dy) <= r
							: shape == 2 ? dx + Math.abs(dy) <= r
							: shape == 3 ? Math.abs(dy) <= r && dx <= (dy + r) / 2
							: x / Math.max(1, w / 8) % 2 == 0;
					int c = in ? light : rgb;
					row[1 + x * 3] = (byte) (c >> 16);
					row[2 + x * 3] = (byte) (c >> 8);
					row[3 + x * 3] = (byte) c;
				}
				z.write(row);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}
}
