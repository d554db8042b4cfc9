/*
 * Stand-in for the video site's open API (https://openapi.youku.com/v2/...), written for this project
 * from its request classes: a small com.sun.net.httpserver server on 127.0.0.1 that computes every
 * answer from stubs/server/api-data.json (read from the project directory, or -Dapi.data=FILE), and a
 * URL handler that sends the app's https requests for that host to it. Tests call ApiStandIn.start().
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=cn.kd.dota.ApiStandIn -Dexec.classpathScope=test
 * 视频网站开放 API 的替身，本项目为测试和启动而写。
 */
package cn.kd.dota;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The JSON file is read once into memory, so every request sees the same users, videos, playlists
 * and accounts. Comments and tokens that requests add last only while the JVM runs, whereas the
 * real service keeps them.
 */
public class ApiStandIn {

	public static final String HOST = "openapi.youku.com", BASE = "https://" + HOST;
	/** The port of the one server of this JVM (Robolectric sandboxes each load their own copy of this class). */
	private static final String PORT_KEY = "cn.kd.dota.ApiStandIn.port";
	private static final String[] FORMATS = { "1", "mp4", "4", "3gphd", "7", "hd2" };
	/** The player's address types and the formats whose segments they list. */
	private static final String[] M3U8_TYPES = { "flv", "4", "mp4", "1", "hd2", "7" };

	private final Set<String> clientIds = new LinkedHashSet<String>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(),
			videos = new LinkedHashMap<String, JSONObject>(), playlists = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> accounts = new ArrayList<JSONObject>(), comments = new CopyOnWriteArrayList<JSONObject>();

	/** An answer of HTTP 400 with the error object that ErrorException reads. */
	static class Fail extends RuntimeException {
		final int code;
		final String type, cn;

		Fail(int code, String type, String description, String cn) {
			super(description);
			this.code = code;
			this.type = type;
			this.cn = cn;
		}
	}

	ApiStandIn(JSONObject data) throws JSONException {
		JSONArray ids = data.optJSONArray("client_ids");
		for (int i = 0; i < ids.length(); i++)
			clientIds.add(ids.optString(i));
		JSONObject t = data.optJSONObject("tokens");
		for (Iterator<String> k = t.keys(); k.hasNext();) {
			String token = k.next();
			tokens.put(token, t.optString(token));
		}
		index(data.optJSONArray("users"), users);
		index(data.optJSONArray("videos"), videos);
		index(data.optJSONArray("playlists"), playlists);
		accounts.addAll(index(data.optJSONArray("accounts"), null));
		comments.addAll(index(data.optJSONArray("comments"), null));
	}

	private static List<JSONObject> index(JSONArray a, Map<String, JSONObject> byId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
			if (byId != null)
				byId.put(a.optJSONObject(i).optString("id"), a.optJSONObject(i));
		}
		return l;
	}

	/**
	 * Starts the stand-in once per JVM and maps https://openapi.youku.com to it; returns its port.
	 * Call it again from any test or sandbox: it answers the running server's port.
	 */
	public static int start() {
		synchronized (System.class) {
			String running = System.getProperty(PORT_KEY);
			if (running != null)
				return Integer.parseInt(running);
			try {
				// Inside a Robolectric sandbox: the server and the URL factory belong to the JVM's own class
				// loader (exec:java has none that knows this class: then it runs here).
				Class<?> top = ApiStandIn.class;
				try {
					top = ClassLoader.getSystemClassLoader().loadClass(ApiStandIn.class.getName());
				} catch (ClassNotFoundException e) {
				}
				if (top != ApiStandIn.class)
					return (Integer) top.getMethod("start").invoke(null);
				String file = System.getProperty("api.data", "stubs/server/api-data.json");
				final ApiStandIn api = new ApiStandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", api::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread th = new Thread(r, "api-stand-in");
					th.setDaemon(true);
					return th;
				}));
				server.start();
				final int port = server.getAddress().getPort();
				// Made before the factory exists, so it keeps the JVM's own https handler for other hosts.
				final URL https = new URL("https://localhost/");
				URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						if (!HOST.equalsIgnoreCase(u.getHost()))
							return new URL(https, u.toExternalForm()).openConnection();
						// Requests for the API host go over plain HTTP to the loopback server,
						// with no proxy, not over HTTPS to the real service; other hosts keep the
						// JVM's own handler.
						return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
					}
				});
				System.setProperty(PORT_KEY, String.valueOf(port));
				return port;
			} catch (Exception e) {
				throw new IllegalStateException("API stand-in did not start", e);
			}
		}
	}

	/** Runs the stand-in alone and prints its port; it serves until the process is stopped. */
	public static void main(String[] args) {
		System.out.println(start());
	}

	// ------------------------------ HTTP ------------------------------

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (Boolean.getBoolean("api.offline"))
				send(ex, 503, "text/plain", new byte[0]);
			else if (path.startsWith("/img/"))
				send(ex, 200, "image/png", png(path));
			else if (path.startsWith("/seg/"))
				segment(ex, path.split("/"));
			else if (path.startsWith("/player/getM3U8/"))
				send(ex, 200, "application/vnd.apple.mpegurl", m3u8(path.split("/")).getBytes(StandardCharsets.UTF_8));
			else if (!clientIds.contains(q.get("client_id")))
				throw new Fail(1002, "InvalidClientId", "Invalid client_id", "client_id 无效");
			else if (path.equals("/v2/oauth2/authorize"))
				authorize(ex, q);
			else
				send(ex, 200, "application/json; charset=utf-8", answer(path, q).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Fail f) {
			String e = "{\"error\":{\"code\":" + f.code + ",\"type\":" + JSONObject.quote(f.type) + ",\"description\":"
					+ JSONObject.quote(f.getMessage()) + ",\"description_cn\":" + JSONObject.quote(f.cn) + "}}";
			send(ex, f.code == 404 ? 404 : 400, "application/json; charset=utf-8", e.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	// ------------------------------ API ------------------------------

	private JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "/v2/searches/video/by_keyword.json": {
			final String k = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT), cat = q.getOrDefault("category", "");
			List<JSONObject> l = sort(find(videos.values(), v -> v.optString("title").toLowerCase(Locale.ROOT).contains(k)
					&& (cat.isEmpty() || cat.equals(v.optString("category")))), "published");
			if ("relevance".equals(q.getOrDefault("orderby", "relevance")))
				l.sort(Comparator.comparingInt(v -> v.optString("title").toLowerCase(Locale.ROOT).indexOf(k)));
			return page(sort(l, q.get("orderby")), q, "videos");
		}
		case "/v2/searches/keyword/complete.json":
			return complete(q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT));
		case "/v2/searches/video/playpath.json":
			return playPath(video(q.get("video_id")), q.getOrDefault("format", "4"));
		case "/v2/videos/by_user.json": {
			final String id = user(q.get("user_id")).optString("id");
			return page(sort(find(videos.values(), v -> id.equals(v.optString("user"))), q.getOrDefault("orderby", "published")), q, "videos");
		}
		case "/v2/videos/favorite/by_user.json":
			return page(sort(videosOf(user(q.get("user_id")).optJSONArray("favs")), q.get("orderby")), q, "videos");
		case "/v2/videos/favorite/by_me.json":
			return page(sort(videosOf(me(q).optJSONArray("favs")), q.get("orderby")), q, "videos");
		case "/v2/videos/by_related.json": {
			final JSONObject v = video(q.get("video_id"));
			final List<String> tags = List.of(v.optString("tags").split(","));
			List<JSONObject> l = sort(find(videos.values(), o -> o != v && shared(o, tags) > 0), "published");
			l.sort(Comparator.comparingInt(o -> -shared(o, tags)));
			return page(l, q, "videos");
		}
		case "/v2/videos/show.json":
		case "/v2/videos/show_basic.json":
			return videoJson(video(q.get("video_id")));
		case "/v2/videos/show_basic_batch.json": {
			JSONArray a = new JSONArray();
			for (String id : q.getOrDefault("video_ids", "").split(","))
				if (videos.containsKey(id))
					a.put(videoJson(videos.get(id)));
			return new JSONObject().put("total", a.length()).put("videos", a);
		}
		case "/v2/comments/by_video.json": {
			final String id = video(q.get("video_id")).optString("id");
			List<JSONObject> l = find(comments, c -> id.equals(c.optString("video")));
			l.sort(Comparator.comparing((JSONObject c) -> c.optString("published")).reversed());
			return page(l, q, "comments");
		}
		case "/v2/comments/create.json":
			return comment(me(q), video(q.get("video_id")), q.getOrDefault("content", "").trim());
		case "/v2/playlists/by_user.json": {
			final String id = user(q.get("user_id")).optString("id");
			return page(sort(find(playlists.values(), p -> id.equals(p.optString("user"))), "published"), q, "playlists");
		}
		case "/v2/playlists/videos.json": {
			JSONObject p = playlists.get(q.get("playlist_id"));
			if (p == null)
				throw new Fail(1003, "PlaylistNotFound", "Playlist not exist", "播单不存在");
			return page(videosOf(p.optJSONArray("videos")), q, "videos").put("playlist_id", p.optString("id"));
		}
		case "/v2/users/show.json":
			return userJson(user(q.get("user_id")));
		case "/v2/users/show_batch.json": {
			JSONArray a = new JSONArray();
			for (String id : q.getOrDefault("user_ids", "").split(","))
				if (users.containsKey(id))
					a.put(userJson(users.get(id)));
			return new JSONObject().put("total", a.length()).put("users", a);
		}
		case "/v2/users/myinfo.json":
			return userJson(me(q));
		case "/v2/users/friendship/followings.json": {
			JSONObject me = me(q), u = q.getOrDefault("user_id", "").isEmpty() ? me : user(q.get("user_id"));
			return page(find(users.values(), o -> has(u.optJSONArray("follows"), o.optString("id"))), q, "users");
		}
		default:
			throw new Fail(404, "NotFound", "No such address: " + path, "地址不存在");
		}
	}

	private static <T> List<T> find(Iterable<T> all, Predicate<T> p) {
		List<T> l = new ArrayList<T>();
		for (T t : all)
			if (p.test(t))
				l.add(t);
		return l;
	}

	private static boolean has(JSONArray a, String s) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (s.equals(a.optString(i)))
				return true;
		return false;
	}

	private static int shared(JSONObject v, List<String> tags) {
		int n = 0;
		for (String t : v.optString("tags").split(","))
			n += tags.contains(t) ? 1 : 0;
		return n;
	}

	private List<JSONObject> videosOf(JSONArray ids) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++)
			l.add(videos.get(ids.optString(i)));
		return l;
	}

	/** Sorts newest / most viewed / most commented / most favourited first; other orders keep the list's order. */
	private List<JSONObject> sort(List<JSONObject> l, String orderby) {
		Comparator<JSONObject> c = null;
		if ("published".equals(orderby))
			c = Comparator.comparing(v -> v.optString("published"));
		else if ("view-count".equals(orderby))
			c = Comparator.comparingLong(v -> v.optLong("views"));
		else if ("comment-count".equals(orderby))
			c = Comparator.comparingInt(v -> commentCount(v.optString("id")));
		else if ("favorite-count".equals(orderby))
			c = Comparator.comparingLong(v -> v.optLong("favs"));
		if (c != null)
			l.sort(c.reversed());
		return l;
	}

	/** {"total","page","count",key:[...]} for page / count (1 and 20 by default). */
	private JSONObject page(List<JSONObject> l, Map<String, String> q, String key) throws JSONException {
		int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))), count = Integer.parseInt(q.getOrDefault("count", "20"));
		count = count > 0 ? count : 20;
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(l.size(), page * count); i++)
			a.put(key.equals("videos") ? videoJson(l.get(i)) : key.equals("users") ? userJson(l.get(i))
					: key.equals("comments") ? commentJson(l.get(i)) : playlistJson(l.get(i)));
		return new JSONObject().put("total", l.size()).put("page", page).put("count", count).put(key, a);
	}

	private JSONObject video(String id) {
		JSONObject v = videos.get(id);
		if (v == null)
			throw new Fail(120010223, "VideoNotFound", "Video not exist", "视频不存在");
		return v;
	}

	private JSONObject user(String id) {
		JSONObject u = users.get(id);
		if (u == null)
			throw new Fail(1004, "UserNotFound", "User not exist", "用户不存在");
		return u;
	}

	/** The user of the access_token. */
	private JSONObject me(Map<String, String> q) {
		// A token stays valid as long as the JVM runs. The expires_in of 86400 seconds sent with
		// it is never enforced here, as it would be by the real service.
		String id = tokens.get(q.getOrDefault("access_token", ""));
		if (id == null)
			throw new Fail(1009, "InvalidAccessToken", "Invalid access_token", "access_token 无效，请重新登录");
		return users.get(id);
	}

	private int commentCount(String videoId) {
		return find(comments, c -> videoId.equals(c.optString("video"))).size();
	}

	private JSONObject ref(String userId) throws JSONException {
		JSONObject u = users.get(userId);
		return new JSONObject().put("id", userId).put("name", u.optString("name")).put("link", BASE + "/u/" + userId + ".html");
	}

	private JSONObject videoJson(JSONObject v) throws JSONException {
		String id = v.optString("id");
		return new JSONObject().put("id", id).put("title", v.optString("title")).put("link", BASE + "/v_show/id_" + id + ".html")
				.put("thumbnail", BASE + "/img/v/" + id + ".png").put("bigThumbnail", BASE + "/img/v/" + id + ".png")
				.put("duration", String.format(Locale.ROOT, "%.2f", v.optDouble("duration"))).put("category", v.optString("category"))
				.put("state", "normal").put("view_count", v.optLong("views")).put("favorite_count", v.optLong("favs"))
				.put("comment_count", commentCount(id)).put("up_count", v.optLong("up")).put("down_count", v.optLong("down"))
				.put("published", v.optString("published")).put("description", v.optString("desc")).put("tags", v.optString("tags"))
				.put("user", ref(v.optString("user")));
	}

	private JSONObject userJson(JSONObject u) throws JSONException {
		final String id = u.optString("id");
		List<JSONObject> own = find(videos.values(), v -> id.equals(v.optString("user")));
		long vv = 0;
		for (JSONObject v : own)
			vv += v.optLong("views");
		JSONArray favs = u.optJSONArray("favs"), follows = u.optJSONArray("follows");
		return ref(id).put("avatar", BASE + "/img/u/" + id + ".png").put("avatar_large", BASE + "/img/u/" + id + ".png")
				.put("gender", u.optString("gender")).put("description", u.optString("desc")).put("videos_count", own.size())
				.put("playlists_count", find(playlists.values(), p -> id.equals(p.optString("user"))).size())
				.put("favorites_count", favs == null ? 0 : favs.length())
				.put("followers_count", find(users.values(), o -> has(o.optJSONArray("follows"), id)).size())
				.put("following_count", follows == null ? 0 : follows.length()).put("vv_count", vv)
				.put("regist_time", u.optString("regist"));
	}

	private JSONObject commentJson(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.optString("id")).put("content", c.optString("content"))
				.put("published", c.optString("published")).put("user", c.has("user") ? ref(c.optString("user")) : null)
				.put("source", new JSONObject().put("name", c.optString("source", "网页")).put("link", BASE));
	}

	private JSONObject playlistJson(JSONObject p) throws JSONException {
		List<JSONObject> l = videosOf(p.optJSONArray("videos"));
		double seconds = 0;
		long views = 0;
		for (JSONObject v : l) {
			seconds += v.optDouble("duration");
			views += v.optLong("views");
		}
		return new JSONObject().put("id", p.optString("id")).put("name", p.optString("name"))
				.put("link", BASE + "/playlist_show/id_" + p.optString("id") + ".html")
				.put("thumbnail", l.isEmpty() ? "" : BASE + "/img/v/" + l.get(0).optString("id") + ".png")
				.put("duration", String.format(Locale.ROOT, "%.2f", seconds)).put("video_count", l.size()).put("view_count", views)
				.put("published", p.optString("published")).put("user", ref(p.optString("user")));
	}

	/** Words of the titles and the tags that hold the typed text, those starting with it first. */
	private JSONObject complete(String k) throws JSONException {
		Set<String> words = new LinkedHashSet<String>();
		for (JSONObject v : videos.values()) {
			words.addAll(List.of(v.optString("title").split("\\s+")));
			words.addAll(List.of(v.optString("tags").split(",")));
		}
		List<String> l = find(words, w -> !k.isEmpty() && w.toLowerCase(Locale.ROOT).contains(k));
		l.sort(Comparator.comparing(w -> !w.toLowerCase(Locale.ROOT).startsWith(k)));
		JSONArray r = new JSONArray();
		for (String w : l.subList(0, Math.min(10, l.size())))
			r.put(new JSONObject().put("w", w));
		return new JSONObject().put("r", r);
	}

	private synchronized JSONObject comment(JSONObject me, JSONObject v, String content) throws JSONException {
		if (content.isEmpty())
			throw new Fail(1005, "EmptyContent", "Comment content is empty", "评论内容不能为空");
		String id = "C" + (comments.size() + 1);
		comments.add(new JSONObject().put("id", id).put("video", v.optString("id")).put("user", me.optString("id"))
				.put("content", content).put("source", "手机客户端")
				.put("published", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())));
		return new JSONObject().put("id", id);
	}

	// ------------------------------ play paths, segments, images ------------------------------

	/** The value after k in a table of pairs. */
	private static String lookup(String[] pairs, String k) {
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i].equals(k))
				return pairs[i + 1];
		throw new Fail(1006, "InvalidFormat", "Invalid format", "格式无效");
	}

	/** The segments of one format: [{"url","seconds","size"}]. */
	private static JSONArray segments(JSONObject v, String format) throws JSONException {
		JSONArray secs = v.optJSONArray("secs"), sizes = v.optJSONObject("seg").optJSONArray(format), a = new JSONArray();
		for (int i = 0; i < sizes.length(); i++)
			a.put(new JSONObject().put("url", BASE + "/seg/" + v.optString("id") + "/" + format + "/" + i)
					.put("seconds", secs.optDouble(i)).put("size", sizes.optLong(i)));
		return a;
	}

	private JSONObject playPath(JSONObject v, String format) throws JSONException {
		JSONObject results = new JSONObject();
		if (format.equals("6")) {
			// Each value is a string holding a one-element array: the stream's m3u8 list, at the player's address.
			String[] streams = { "m3u8_flv", "m3u8_mp4", "m3u8_hd" };
			for (int i = 0; i < streams.length; i++)
				results.put(streams[i], new JSONArray().put(new JSONObject()
						.put("url", BASE + "/player/getM3U8/vid/" + v.optString("id") + "/type/" + M3U8_TYPES[2 * i] + "/ts/"
								+ System.currentTimeMillis() / 1000 + "/v.m3u8")
						.put("seconds", v.optDouble("duration")).put("size", total(v, M3U8_TYPES[2 * i + 1]))).toString());
		} else
			results.put(lookup(FORMATS, format), segments(v, format));
		return new JSONObject().put("status", "success").put("totalseconds", String.valueOf(Math.round(v.optDouble("duration"))))
				.put("results", results);
	}

	private static long total(JSONObject v, String format) {
		long n = 0;
		JSONArray sizes = v.optJSONObject("seg").optJSONArray(format);
		for (int i = 0; i < sizes.length(); i++)
			n += sizes.optLong(i);
		return n;
	}

	/** /player/getM3U8/vid/<video>/type/<flv|mp4|hd2>/ts/<time>/v.m3u8 (no client_id): an HLS list of that format's segments. */
	private String m3u8(String[] p) throws JSONException {
		JSONObject v = video(p.length > 6 ? p[4] : "");
		JSONArray a = segments(v, lookup(M3U8_TYPES, p[6]));
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(v.optDouble("duration")) + "\n");
		for (int i = 0; i < a.length(); i++)
			sb.append("#EXTINF:").append(a.optJSONObject(i).optDouble("seconds")).append(",\n").append(a.optJSONObject(i).optString("url")).append('\n');
		return sb.append("#EXT-X-ENDLIST\n").toString();
	}

	/** /seg/<video>/<format>/<index>: exactly size bytes of fixed content; "Range: bytes=N-[M]" answers 206 with that part. */
	private void segment(HttpExchange ex, String[] p) throws IOException, JSONException {
		JSONObject v = video(p[2]);
		lookup(FORMATS, p[3]);
		int index = Integer.parseInt(p[4]);
		long size = v.optJSONObject("seg").optJSONArray(p[3]).getLong(index), from = 0, to = size - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			from = Long.parseLong(r[0].trim());
			if (r.length > 1 && !r[1].isBlank())
				to = Math.min(to, Long.parseLong(r[1].trim()));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, to - from + 1);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		// The bytes depend only on video, format, index and position, so any range can be fetched
		// again with the same result. They are not playable video like the segments the real
		// service sends.
		int seed = (p[2] + p[3]).hashCode() + index * 131;
		for (long at = from; at <= to;) {
			int n = (int) Math.min(buf.length, to - at + 1);
			for (int i = 0; i < n; i++)
				buf[i] = (byte) ((at + i) * 31 + seed + ((at + i) >> 8));
			out.write(buf, 0, n);
			at += n;
		}
	}

	/** A small PNG in a colour taken from the path: 160x90 for videos, 64x64 for the rest. */
	static byte[] png(String path) throws IOException {
		// Every image is a striped fill in one colour per path, in place of the video frames and
		// avatars the real service serves.
		int w = path.startsWith("/img/v/") ? 160 : 64, h = w == 160 ? 90 : 64, c = path.hashCode() | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean band = (x + y) / 10 % 2 == 0;
				raw.write(band ? c >> 16 : c >> 17);
				raw.write(band ? c >> 8 : c >> 9);
				raw.write(band ? c : (c & 0xff) >> 1);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		png.write(ByteBuffer.allocate(8).putInt(body.length).put(type.getBytes(StandardCharsets.US_ASCII)).array());
		png.write(body);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ------------------------------ OAuth2 ------------------------------

	/**
	 * Without username: a login form that comes back here by GET. With the account's username and
	 * password: 302 to redirect_uri#access_token=...&; otherwise 302 to redirect_uri?error=wrong_username_password.
	 */
	private void authorize(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		String redirect = q.getOrDefault("redirect_uri", "");
		if (!q.containsKey("username")) {
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
					+ "<form method=\"get\" action=\"/v2/oauth2/authorize\">");
			for (String k : new String[] { "client_id", "response_type", "redirect_uri" })
				sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(html(q.getOrDefault(k, ""))).append("\">");
			sb.append("<p>用户名 <input name=\"username\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
					+ "<input type=\"submit\" name=\"submit\" value=\"登录\"></form></body></html>");
			send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String location = redirect + "?error=wrong_username_password";
		for (JSONObject a : accounts)
			if (a.optString("username").equals(q.get("username")) && a.optString("password").equals(q.get("password"))) {
				String token = "T" + a.optString("user") + "x" + tokens.size();
				tokens.put(token, a.optString("user"));
				location = redirect + "#access_token=" + token + "&token_type=bearer&expires_in=86400";
			}
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
