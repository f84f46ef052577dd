/*
 * Stand-in for the Xiha cloud server (YottoServ and javaweixinrobot), which commands the toys and
 * is not rebuilt. A plain program on a loopback port (JDK's HTTP server) that answers every path
 * XihaServer and ChatActivity call with the JSON the ServerResponse parsers read, computed from what
 * was sent: users, bound toys, the toys' state and stored content, chat voice messages, alarms,
 * feedback. The online catalogue comes from stubs/server/catalogue.json. SMS codes are printed on
 * the console instead of being sent. Not part of the app; tests start it with get().
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class XihaServerStandIn {

	private static final String KEY = "xiha.standin.instance";
	private static XihaServerStandIn running;

	public static void main(String[] args) throws IOException {
		XihaServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("[xiha stand-in] listening on " + s.url());
	}

	/** Starts the server once per JVM on the port of system property xiha.url. */
	public static synchronized XihaServerStandIn get() {
		if (running != null)
			return running;
		Object other = System.getProperties().get(KEY);
		try {
			if (other != null) // a copy loaded by another (Robolectric) class loader
				other.getClass().getMethod("stop").invoke(other);
			URI u = URI.create(System.getProperty("xiha.url", "http://127.0.0.1:18080"));
			running = start(u.getPort() > 0 ? u.getPort() : 80);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server not started", e);
		}
		System.getProperties().put(KEY, running);
		return running;
	}

	public static XihaServerStandIn start(int port) throws IOException {
		return new XihaServerStandIn(port);
	}

	// ---------------------------------------------------------------- state

	public static class User {
		public String uid, mobile, clientSN, familyRole = "", pushUserId, pushChannelId;
		public final Map<String, String> bindings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	}

	public static class Toy {
		public final String devSN, did;
		public volatile String nickName = "", voiceName = "", type = "", status = "0", mode = "local";
		public volatile String alarm, voice, voiceSetBy = "";
		public volatile boolean online = true;
		public volatile int battery = 100, totalSize;
		public final Map<String, Long> music = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
		public final Map<String, Long> story = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

		Toy(String devSN, String did) {
			this.devSN = devSN;
			this.did = did;
		}

		public Map<String, Long> content(String type) {
			return "music".equals(type) ? music : "story".equals(type) ? story : null;
		}

		long used() {
			long n = 0;
			synchronized (music) {
				for (long l : music.values())
					n += l;
			}
			synchronized (story) {
				for (long l : story.values())
					n += l;
			}
			return n;
		}

		/** Free space in MB. */
		public long freeSize() {
			return totalSize - (used() + 1048575) / 1048576;
		}
	}

	public static class Msg {
		public String id, uid, devSN, fromUID, fromDevSN, fromName;
		public int timeLen;
		public volatile boolean readed, deleted;
		public byte[] audio;
	}

	private final HttpServer server;
	private final int port;
	private final Map<String, User> users = new LinkedHashMap<String, User>(); // by mobile
	private final Map<String, String> codes = new LinkedHashMap<String, String>();
	private final Map<String, Toy> toys = new LinkedHashMap<String, Toy>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final Map<String, Map<String, String>> lastParams = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String> failures = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Random random = new Random();
	private int nextId;
	private JSONObject cat;
	private final List<String> categories = new ArrayList<String>();
	/** "List:"+category name or "Album:"+album id → children (album or track records). */
	private final Map<String, List<JSONObject>> children = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> tracks = new LinkedHashMap<String, JSONObject>();
	private int appVer;
	private String appVerName;

	private XihaServerStandIn(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		this.port = server.getAddress().getPort();
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "xiha-standin");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	// ---------------------------------------------------------------- test-facing methods

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void reset() {
		users.clear();
		codes.clear();
		toys.clear();
		msgs.clear();
		feedback.clear();
		lastParams.clear();
		failures.clear();
		files.clear();
		nextId = 0;
		loadCatalogue();
	}

	public synchronized String addUser(String mobile) {
		User u = users.get(mobile);
		if (u == null) {
			u = new User();
			u.uid = "u" + (users.size() + 1);
			u.mobile = mobile;
			users.put(mobile, u);
		}
		return u.uid;
	}

	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void bind(String uid, String devSN, String nickName, String familyRole) {
		User u = user(uid);
		if (u == null)
			throw new IllegalArgumentException("no user " + uid);
		u.bindings.put(devSN, familyRole);
		if (nickName != null && !nickName.isEmpty())
			toy(devSN).nickName = nickName;
	}

	public synchronized User user(String uid) {
		for (User u : users.values())
			if (u.uid.equals(uid))
				return u;
		return null;
	}

	public synchronized Toy toy(String devSN) {
		Toy t = toys.get(devSN);
		if (t == null) {
			t = new Toy(devSN, "d" + (toys.size() + 1));
			t.totalSize = cat.getIntValue("totalSizeMB");
			t.voice = cat.getJSONArray("voices").getJSONObject(0).getString("parameterName");
			toys.put(devSN, t);
		}
		return t;
	}

	public synchronized Msg addToyMessage(String devSN, int seconds) {
		Toy t = toy(devSN);
		return addMsg("", devSN, "", devSN, t.nickName, seconds, silentMp3(seconds));
	}

	public synchronized List<Msg> messages(String devSN) {
		List<Msg> l = new ArrayList<Msg>();
		for (Msg m : msgs)
			if (m.devSN.equals(devSN))
				l.add(m);
		return l;
	}

	public synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(feedback);
	}

	public synchronized Map<String, String> lastParams(String method) {
		return lastParams.get(method);
	}

	public synchronized void fail(String method, String info) {
		if (info == null)
			failures.remove(method);
		else
			failures.put(method, info);
	}

	public synchronized void setAppVersion(int ver, String verName) {
		appVer = ver;
		appVerName = verName;
		byte[] apk = new byte[64 * 1024];
		new Random(ver).nextBytes(apk);
		files.put("xiha-" + ver + ".apk", apk);
	}

	// ---------------------------------------------------------------- catalogue

	private void loadCatalogue() {
		String path = System.getProperty("xiha.catalogue", "stubs/server/catalogue.json");
		try {
			cat = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("catalogue not found: " + path + " (set -Dxiha.catalogue)", e);
		}
		categories.clear();
		children.clear();
		tracks.clear();
		JSONArray cats = cat.getJSONArray("categories");
		for (int i = 0; i < cats.size(); i++) {
			JSONObject c = cats.getJSONObject(i);
			String name = c.getString("name");
			categories.add(name);
			List<JSONObject> albums = new ArrayList<JSONObject>();
			JSONArray given = c.getJSONArray("albums");
			for (int a = 0; given != null && a < given.size(); a++)
				albums.add(given.getJSONObject(a));
			for (int a = 1; a <= c.getIntValue("albumSeries"); a++) {
				JSONObject al = new JSONObject();
				al.put("id", "a-" + i + "-" + a);
				al.put("title", name + "专辑" + a);
				al.put("series", 2);
				albums.add(al);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject al : albums) {
				String aid = al.getString("id");
				list.add(record(aid, al.getString("title"), "album", 0, null, name));
				List<JSONObject> ts = new ArrayList<JSONObject>();
				JSONArray tl = al.getJSONArray("tracks");
				for (int t = 0; tl != null && t < tl.size(); t++) {
					JSONObject tr = tl.getJSONObject(t);
					ts.add(record(tr.getString("id"), tr.getString("title"), "sound", tr.getIntValue("seconds"), aid, name));
				}
				for (int t = 1; t <= al.getIntValue("series"); t++)
					ts.add(record(aid.replaceFirst("^a-", "s-") + "-" + t, al.getString("title") + " " + t, "sound", 1, aid, name));
				for (JSONObject tr : ts)
					tracks.put(tr.getString("id"), tr);
				children.put("Album:" + aid, ts);
			}
			children.put("List:" + name, list);
		}
		JSONObject app = cat.getJSONObject("app");
		setAppVersion(app.getIntValue("ver"), app.getString("verName"));
	}

	private static JSONObject record(String id, String title, String kind, int seconds, String albumId, String category) {
		JSONObject r = new JSONObject(true);
		r.put("id", id);
		r.put("title", title);
		r.put("kind", kind);
		r.put("seconds", Math.max(seconds, 1));
		r.put("albumId", albumId);
		r.put("category", category);
		return r;
	}

	/** A record as getContentType_new and the search hand it out. */
	private JSONObject item(JSONObject r, String base) {
		JSONObject o = new JSONObject(true);
		o.put("content", r.getString("title"));
		o.put("contentId", r.getString("id"));
		o.put("contentType", r.getString("kind"));
		o.put("contenturl_img", base + "/img/" + r.getString("id") + ".png");
		if ("sound".equals(r.getString("kind"))) {
			o.put("contenturl_media", base + "/media/" + r.getString("id") + ".mp3");
			o.put("mp3_audio_size", String.valueOf(silentMp3(r.getIntValue("seconds")).length));
			o.put("albumId", r.getString("albumId"));
		}
		return o;
	}

	/** A track in the older SongServlet form (listForMusicFile, getMusicFileRand/ByTitle). */
	private JSONObject oldItem(JSONObject r, String base) {
		JSONObject o = new JSONObject(true);
		o.put("id", r.getString("id"));
		o.put("category", r.getString("category"));
		o.put("title", r.getString("title"));
		o.put("description", r.getString("title"));
		o.put("open_id", r.getString("id"));
		o.put("music_Url", base + "/media/" + r.getString("id") + ".mp3");
		o.put("image_Url", base + "/img/" + r.getString("id") + ".png");
		return o;
	}

	private List<JSONObject> tracksOf(String category) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : tracks.values())
			if (t.getString("category").equals(category))
				l.add(t);
		return l;
	}

	private JSONObject findTrack(String title) {
		if (title == null || title.isEmpty())
			return null;
		for (JSONObject t : tracks.values())
			if (t.getString("title").contains(title))
				return t;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
			byte[] file = serveFile(path);
			if (file != null) {
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg"
						: path.startsWith("/page/") ? "text/html; charset=UTF-8" : "application/octet-stream";
				send(ex, 200, type, file);
				return;
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/"))
				parseMultipart(body, ct, p, parts);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			String method = path.substring(path.lastIndexOf('/') + 1);
			JSON reply;
			synchronized (this) {
				lastParams.put(method, p);
				reply = failures.containsKey(method) && known(path) ? err(failures.get(method))
						: api(path, p, parts, base);
			}
			if (reply == null)
				send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private boolean known(String path) {
		return path.startsWith("/YottoServ/") || path.startsWith("/javaweixinrobot/");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private synchronized byte[] serveFile(String path) {
		if (path.startsWith("/media/") && path.endsWith(".mp3")) {
			JSONObject t = tracks.get(path.substring(7, path.length() - 4));
			return t == null ? null : silentMp3(t.getIntValue("seconds"));
		}
		if (path.startsWith("/img/") && path.endsWith(".png"))
			return png(path.substring(5));
		if (path.startsWith("/files/"))
			return files.get(path.substring(7));
		JSONArray banners = cat.getJSONArray("banners");
		for (int i = 0; path.startsWith("/page/") && i < banners.size(); i++)
			if (banners.getJSONObject(i).getString("id").equals(path.substring(6)))
				return ("<html><body>" + banners.getJSONObject(i).getString("title") + "</body></html>").getBytes(StandardCharsets.UTF_8);
		return null;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> parts) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd < 0)
				break;
			String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			int end = indexOf(b, next, hEnd + 4);
			if (end < 0)
				break;
			byte[] data = java.util.Arrays.copyOfRange(b, hEnd + 4, end);
			String name = attr(headers, "name");
			if (attr(headers, "filename") != null) {
				parts.put(name, data);
				p.put(name, String.valueOf(data.length));
			} else if (name != null) {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- replies

	private static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", "0");
		o.put("info", "");
		if (data != null)
			o.put("data", data);
		return o;
	}

	private static JSONObject err(String info) {
		JSONObject o = new JSONObject(true);
		o.put("code", "1");
		o.put("info", info);
		return o;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** The error info when uid has not bound devSN, else null. */
	private String unbound(Map<String, String> p) {
		User u = user(s(p, "uid"));
		if (u == null)
			return "用户不存在";
		if (!u.bindings.containsKey(s(p, "devSN")))
			return "未绑定该设备";
		return null;
	}

	private JSONObject status(Toy t) {
		return obj("devSN", t.devSN, "value", t.online ? "on" : "off", "voiceName", t.voiceName,
				"type", t.type, "status", t.status, "mode", t.mode);
	}

	private Msg addMsg(String uid, String devSN, String fromUID, String fromDevSN, String fromName, int timeLen, byte[] audio) {
		Msg m = new Msg();
		m.id = String.valueOf(++nextId);
		m.uid = uid;
		m.devSN = devSN;
		m.fromUID = fromUID;
		m.fromDevSN = fromDevSN;
		m.fromName = fromName == null ? "" : fromName;
		m.timeLen = timeLen;
		m.audio = audio;
		msgs.add(m);
		files.put("voice-" + m.id + ".mp3", audio);
		return m;
	}

	private JSON api(String path, Map<String, String> p, Map<String, byte[]> parts, String base) {
		String uid = s(p, "uid"), devSN = s(p, "devSN");
		User u = user(uid);
		String no;
		switch (path) {
		// ---- /YottoServ/User
		case "/YottoServ/User/getVerifyCode": {
			String mobile = s(p, "mobile");
			if (!mobile.matches("1\\d{10}"))
				return err("手机号码错误");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[xiha stand-in] SMS code for " + mobile + ": " + code);
			return ok(null);
		}
		case "/YottoServ/User/login": {
			String mobile = s(p, "mobile");
			String code = codes.get(mobile);
			if (code == null || !code.equals(s(p, "verifyCode")))
				return err("验证码错误");
			User nu = user(addUser(mobile));
			nu.clientSN = s(p, "clientSN");
			return ok(obj("uid", nu.uid));
		}
		case "/YottoServ/User/setFamilyRole":
			if (u == null)
				return err("用户不存在");
			u.familyRole = s(p, "familyRole");
			return ok(null);
		case "/YottoServ/User/modifyNickName":
			if ((no = unbound(p)) != null)
				return err(no);
			if (s(p, "nickName").isEmpty())
				return err("昵称为空");
			toy(devSN).nickName = s(p, "nickName");
			return ok(null);
		case "/YottoServ/User/bindDev":
			if (u == null)
				return err("用户不存在");
			if (devSN.isEmpty())
				return err("设备号为空");
			bind(uid, devSN, s(p, "nickName"), s(p, "familyRole"));
			return ok(null);
		case "/YottoServ/User/unbindDev":
			if ((no = unbound(p)) != null)
				return err(no);
			u.bindings.remove(devSN);
			return ok(null);
		case "/YottoServ/User/getDevInfo": {
			if (u == null)
				return err("用户不存在");
			if (!devSN.isEmpty() && (no = unbound(p)) != null)
				return err(no);
			JSONArray a = new JSONArray();
			synchronized (u.bindings) {
				for (Map.Entry<String, String> b : u.bindings.entrySet())
					if (devSN.isEmpty() || devSN.equals(b.getKey())) {
						Toy t = toy(b.getKey());
						a.add(obj("uid", uid, "devSN", t.devSN, "did", t.did, "nickName", t.nickName, "familyRole", b.getValue()));
					}
			}
			return ok(a);
		}
		case "/YottoServ/User/getSnStatusInScanning": {
			if (u == null)
				return err("用户不存在");
			if (devSN.isEmpty())
				return err("设备号为空");
			Toy t = toy(devSN);
			boolean mine = u.bindings.containsKey(devSN), any = false;
			for (User o : users.values())
				any |= o.bindings.containsKey(devSN);
			return ok(obj("devSN", devSN, "uid", uid, "userDeviceStatus", mine ? "1" : "0", "deviceStatus", any ? "1" : "0",
					"familyRole", mine ? u.bindings.get(devSN) : "", "nickName", any ? t.nickName : ""));
		}
		case "/YottoServ/User/setPushUserInfo":
			if (u == null)
				return err("用户不存在");
			u.pushUserId = s(p, "pushUserId");
			u.pushChannelId = s(p, "pushChannelId");
			return ok(null);
		// ---- /YottoServ/Software
		case "/YottoServ/Software/getAppLastVer": {
			String apk = "xiha-" + appVer + ".apk";
			return ok(obj("fileLen", String.valueOf(files.get(apk).length), "url", base + "/files/" + apk,
					"ver", String.valueOf(appVer), "verName", appVerName));
		}
		case "/YottoServ/Software/getFirmwareLastVer":
			return ok(obj("ver", cat.getJSONObject("firmware").getString("ver")));
		// ---- /YottoServ/Voice
		case "/YottoServ/Voice/uploadFromApp": {
			if ((no = unbound(p)) != null)
				return err(no);
			byte[] audio = parts.get("file");
			if (audio == null || audio.length == 0)
				return err("文件为空");
			int timeLen;
			try {
				timeLen = Integer.parseInt(s(p, "timeLen"));
			} catch (NumberFormatException e) {
				return err("时长错误");
			}
			Msg m = addMsg(uid, devSN, uid, "", u.bindings.get(devSN), timeLen, audio);
			return ok(obj("id", m.id));
		}
		case "/YottoServ/Voice/unreadCount": {
			if ((no = unbound(p)) != null)
				return err(no);
			int n = 0;
			for (Msg m : msgs)
				if (m.devSN.equals(devSN) && !m.readed && !m.deleted && !m.fromUID.equals(uid))
					n++;
			return ok(obj("count", String.valueOf(n)));
		}
		case "/YottoServ/Voice/setFlag":
			for (Msg m : msgs)
				if (m.id.equals(s(p, "vid"))) {
					m.readed = Boolean.parseBoolean(s(p, "readed"));
					m.deleted = Boolean.parseBoolean(s(p, "deleted"));
					return ok(null);
				}
			return err("消息不存在");
		case "/YottoServ/Voice/uploadAlarmFromApp":
			if ((no = unbound(p)) != null)
				return err(no);
			if (s(p, "time").isEmpty())
				return err("时间为空");
			toy(devSN).alarm = "-1".equals(s(p, "time")) ? null : s(p, "time");
			return ok(null);
		case "/YottoServ/Voice/listForAppAlarm": {
			if ((no = unbound(p)) != null)
				return err(no);
			JSONArray a = new JSONArray();
			String alarm = toy(devSN).alarm;
			if (alarm != null)
				a.add(obj("devSN", devSN, "alarm", alarm));
			return ok(a);
		}
		case "/YottoServ/Voice/listForAppAllAlarm": {
			if (u == null)
				return err("用户不存在");
			JSONArray a = new JSONArray();
			for (String sn : new ArrayList<String>(u.bindings.keySet()))
				if (toy(sn).alarm != null)
					a.add(obj("devSN", sn, "alarm", toy(sn).alarm));
			return ok(a);
		}
		case "/YottoServ/Voice/listForAppBattery": {
			if ((no = unbound(p)) != null)
				return err(no);
			Toy t = toy(devSN);
			JSONArray a = new JSONArray();
			if (t.online)
				a.add(obj("devSN", devSN, "value", String.valueOf(t.battery)));
			return ok(a);
		}
		// ---- /YottoServ/VoiceNew
		case "/YottoServ/VoiceNew/listForApp": {
			if ((no = unbound(p)) != null)
				return err(no);
			int size;
			try {
				size = Integer.parseInt(s(p, "pageSize"));
			} catch (NumberFormatException e) {
				size = 10;
			}
			int since;
			try {
				since = s(p, "sinceVid").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(s(p, "sinceVid"));
			} catch (NumberFormatException e) {
				return err("参数错误");
			}
			JSONArray a = new JSONArray();
			for (int i = msgs.size() - 1; i >= 0 && a.size() < size; i--) {
				Msg m = msgs.get(i);
				if (!m.devSN.equals(devSN) || m.deleted || Integer.parseInt(m.id) >= since)
					continue;
				a.add(obj("id", m.id, "uid", m.uid, "did", toy(devSN).did, "fileLen", String.valueOf(m.audio.length),
						"timeLen", String.valueOf(m.timeLen), "url", base + "/files/voice-" + m.id + ".mp3",
						"readed", m.readed, "deleted", m.deleted, "fromName", m.fromName, "fromDevSN", m.fromDevSN,
						"fromUID", m.fromUID));
			}
			JSONObject o = ok(a);
			o.remove("info");
			return o;
		}
		// ---- /YottoServ/Talking
		case "/YottoServ/Talking/getDevContent": {
			if ((no = unbound(p)) != null)
				return err(no);
			Toy t = toy(devSN);
			Map<String, Long> c = t.content(s(p, "type"));
			if (c == null)
				return err("类型错误");
			JSONArray titles;
			synchronized (c) {
				titles = new JSONArray(new ArrayList<Object>(c.keySet()));
			}
			JSONArray a = new JSONArray();
			a.add(obj("devSN", devSN, "type", s(p, "type"), "totalSize", String.valueOf(t.totalSize),
					"freeSize", String.valueOf(t.freeSize()), "content", titles));
			return ok(a);
		}
		case "/YottoServ/Talking/getDevStatus": {
			if ((no = unbound(p)) != null)
				return err(no);
			JSONArray a = new JSONArray();
			a.add(status(toy(devSN)));
			return ok(a);
		}
		case "/YottoServ/Talking/playControlNew": {
			if ((no = unbound(p)) != null)
				return err(no);
			Toy t = toy(devSN);
			if (!t.online)
				return err("设备不在线");
			String control = s(p, "control"), type = s(p, "type");
			if ("play".equals(control)) {
				String name = !s(p, "filename").isEmpty() ? s(p, "filename") : s(p, "url");
				if (!name.isEmpty())
					t.voiceName = name;
				t.status = "1";
			} else if ("stop".equals(control) || "pause".equals(control)) {
				t.status = "0";
			} else {
				return err("命令错误");
			}
			if (!type.isEmpty())
				t.type = "music".equals(type) ? "1" : "story".equals(type) ? "2" : "3";
			if (!s(p, "mode").isEmpty())
				t.mode = s(p, "mode");
			return ok(null);
		}
		case "/YottoServ/Talking/playControl": {
			if ((no = unbound(p)) != null)
				return err(no);
			Toy t = toy(devSN);
			if (!t.online)
				return err("设备不在线");
			Map<String, Long> c = t.content(s(p, "type"));
			String name = s(p, "filename");
			if (c == null || name.isEmpty())
				return err("参数错误");
			if ("add".equals(s(p, "control"))) {
				long size = sizeOf(s(p, "url"));
				if (size < 0)
					return err("文件不存在");
				if (t.totalSize * 1048576L - t.used() < size)
					return err("空间不足");
				c.put(name, size);
			} else if ("del".equals(s(p, "control"))) {
				if (c.remove(name) == null)
					return err("文件不存在");
			} else {
				return err("命令错误");
			}
			return ok(null);
		}
		// ---- /javaweixinrobot/SongServlet
		case "/javaweixinrobot/SongServlet/listForMusicFile": {
			JSONArray a = new JSONArray();
			int size;
			try {
				size = Integer.parseInt(s(p, "pageSize"));
			} catch (NumberFormatException e) {
				size = 20;
			}
			for (JSONObject t : tracksOf(s(p, "category")))
				if (a.size() < size)
					a.add(oldItem(t, base));
			return a;
		}
		case "/javaweixinrobot/SongServlet/getMusicFileRand": {
			List<JSONObject> l = tracksOf(s(p, "category"));
			return l.isEmpty() ? err("分类不存在") : ok(oldItem(l.get(random.nextInt(l.size())), base));
		}
		case "/javaweixinrobot/SongServlet/getMusicFileByTitle": {
			JSONObject t = findTrack(s(p, "title"));
			return t == null ? err("没有找到") : ok(oldItem(t, base));
		}
		case "/javaweixinrobot/SongServlet/getContentType": {
			JSONArray a = new JSONArray();
			for (String c : categories) {
				JSONArray sub = new JSONArray();
				for (JSONObject al : children.get("List:" + c))
					sub.add(obj("category", c, "id", al.getString("id"), "menu_name", al.getString("title"),
							"image_Url", base + "/img/" + al.getString("id") + ".png"));
				a.add(obj("category", c, "id", c, "menu_name", c,
						"request_Url", base + "/javaweixinrobot/SongServlet/listForMusicFile?category=", "subFolder", sub));
			}
			JSONObject o = ok(null);
			o.put("alltypes", a);
			return o;
		}
		case "/javaweixinrobot/SongServlet/getContentType_new": {
			String type = s(p, "contentType"), id = s(p, "contentId");
			int offset, limit;
			try {
				offset = Integer.parseInt(s(p, "offset"));
				limit = Integer.parseInt(s(p, "limit"));
			} catch (NumberFormatException e) {
				return err("参数错误");
			}
			JSONArray a = new JSONArray();
			int total;
			if ("List".equals(type) && id.isEmpty()) {
				a.addAll(categories);
				total = categories.size();
			} else {
				List<JSONObject> l = children.get(type + ":" + id);
				if (l == null)
					return err("内容不存在");
				total = l.size();
				for (int i = Math.max(offset, 0); i < l.size() && a.size() < limit; i++)
					a.add(item(l.get(i), base));
			}
			JSONObject o = ok(a);
			o.put("res", obj("total", String.valueOf(total), "offset", String.valueOf(offset)));
			return o;
		}
		case "/javaweixinrobot/SongServlet/getBanner": {
			JSONArray a = new JSONArray();
			JSONArray b = cat.getJSONArray("banners");
			for (int i = 0; i < b.size(); i++) {
				String id = b.getJSONObject(i).getString("id");
				a.add(obj("open_id", id, "fileUrl", base + "/img/" + id + ".png", "jumpUrl", base + "/page/" + id));
			}
			return ok(a);
		}
		case "/javaweixinrobot/SongServlet/getMusicFileByTitle_new": {
			JSONObject t = findTrack(s(p, "title"));
			return t == null ? err("没有找到") : ok(item(t, base));
		}
		// ---- /javaweixinrobot others
		case "/javaweixinrobot/UserFeedBackServlet/getFeedBackAdvice":
			if (u == null)
				return err("用户不存在");
			if (s(p, "advice").trim().isEmpty())
				return err("内容为空");
			feedback.add(new String[] { uid, devSN, s(p, "advice") });
			return ok(null);
		case "/javaweixinrobot/ListServlet/getVoiceName":
			return ok(cat.getJSONArray("voices"));
		case "/javaweixinrobot/DeviceConfigServet/setVoiceNameForDevice":
			if ((no = unbound(p)) != null)
				return err(no);
			if (pronunciation(s(p, "voiceName")) == null)
				return err("发音人不存在");
			toy(devSN).voice = s(p, "voiceName");
			toy(devSN).voiceSetBy = uid;
			return ok(null);
		case "/javaweixinrobot/ListServlet/getDeviceVoiceName": {
			Toy t = toys.get(devSN);
			if (t == null)
				return err("设备不存在");
			String name = pronunciation(t.voice);
			return ok(obj("devSN", devSN, "uid", t.voiceSetBy, "voiceName", t.voice, "nameOfPronunciation", name == null ? "" : name));
		}
		default:
			return null;
		}
	}

	private String pronunciation(String parameterName) {
		JSONArray v = cat.getJSONArray("voices");
		for (int i = 0; i < v.size(); i++)
			if (v.getJSONObject(i).getString("parameterName").equals(parameterName))
				return v.getJSONObject(i).getString("nameOfPronunciation");
		return null;
	}

	/** Size in bytes of media this server serves at url, or -1. */
	private long sizeOf(String url) {
		int i = url.indexOf("/media/");
		if (i < 0)
			i = url.indexOf("/files/");
		byte[] b = i < 0 ? null : serveFile(url.substring(i));
		return b == null ? -1 : b.length;
	}

	// ---------------------------------------------------------------- generated media

	/** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz mono frames of silence, about `seconds` long. */
	static byte[] silentMp3(int seconds) {
		int frames = (int) Math.ceil(Math.max(seconds, 1) * 44100 / 1152.0);
		byte[] b = new byte[frames * 417];
		for (int f = 0; f < frames; f++) {
			b[f * 417] = (byte) 0xFF;
			b[f * 417 + 1] = (byte) 0xFB;
			b[f * 417 + 2] = (byte) 0x90;
			b[f * 417 + 3] = (byte) 0xC0;
		}
		return b;
	}

	/** An 8x8 PNG of one colour, the colour taken from the name. */
	static byte[] png(String name) {
		try {
			int rgb = name.hashCode() & 0x7F7F7F | 0x404040;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 8; y++) {
				raw.write(0);
				for (int x = 0; x < 8; x++) {
					raw.write(rgb >> 16);
					raw.write(rgb >> 8);
					raw.write(rgb);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
