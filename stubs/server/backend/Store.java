package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * Stand-in for the app's backend: its state, kept in memory, and what each call does. Field names
 * of the classes below are the JSON names the client's model classes read; times are Unix seconds.
 */
class Store {

	static final int NOT_LOGGED_IN = -1, BAD_REQUEST = 1001, WRONG_PASSWORD = 1002, NOT_ALLOWED = 1003,
			UNKNOWN_USER = 2001, ACCOUNT_EXISTS = 2002, UNKNOWN_ITEM = 2003;

	static final String JSON = "application/json; charset=utf-8";

	private static final Pattern CONTENT = Pattern.compile("/art/save/(?<dir>\\d)/(?<id>\\d{1,9})_content\\.json");
	private static final Pattern IMAGE = Pattern.compile("/img/save/(?<dir>\\d)/(?<id>\\d{1,9})\\.jpg");
	private static final Pattern AVATAR = Pattern.compile("/avt/(?<type>\\w+)/(?<dir>\\d)/(?<id>\\d{1,9})\\.jpg");
	private static final Comparator<Note> NEWEST = Comparator.comparingInt((Note n) -> n.id).reversed();
	private static final Comparator<Note> HOT = Comparator.comparingInt((Note n) -> n.like_count)
			.thenComparingInt(n -> n.comment_count).thenComparingInt(n -> n.read_count)
			.thenComparingInt(n -> n.id).reversed();

	static class User {
		int id, age, score;
		String name = "", type = "mbs", mobile = "", email = "", nick = "", sex = "fema", avatar = "n";
		long update_time = now();
		Weixin weixin_info;
		transient String password;
		transient byte[] avatarJpeg;
		transient Set<User> blocked = new LinkedHashSet<>();
	}

	static class Weixin {
		String openid, unionid, nickname, headimgurl = "";
		int sex = 1;
	}

	static class Image {
		int id, IMAGEWIDTH, IMAGEHEIGHT;
		transient byte[] jpeg;
	}

	static class Note {
		int id, comment_count, like_count, read_count;
		String title, status;
		User user;
		Image cover;
		long create_time = now(), update_time;
		transient String content;
	}

	static class Comment {
		int id;
		long create_time = now();
		User user;
		String content;
		Note article;
	}

	static class Like {
		int id;
		long create_time = now();
		User user;
		Note article;
	}

	static class Session {
		final String id;
		String random;
		User user;

		Session(String id) {
			this.id = id;
		}
	}

	/** A refused call: the code and message the client gets in the envelope. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A reply sent as it is, without the envelope. */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** One request: query, form and multipart values, and the session its cookie names. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		Session session;

		String get(String name) throws Fail {
			String value = p.get(name);
			if (value == null || value.isEmpty())
				throw new Fail(BAD_REQUEST, "missing " + name);
			return value;
		}

		int id(String name) throws Fail {
			return (int) number(get(name));
		}

		long opt(String name) throws Fail {
			String value = p.get(name);
			return value == null || value.isEmpty() ? 0 : number(value);
		}

		User user() throws Fail {
			if (session == null || session.user == null)
				throw new Fail(NOT_LOGGED_IN, "not logged in");
			return session.user;
		}
	}

	interface Call {
		Object run(Req r) throws Fail;
	}

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Image> images = new HashMap<>();
	private final Map<Integer, Note> notes = new LinkedHashMap<>();
	private final List<Like> likes = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
	private int lastId;

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long number(String value) throws Fail {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new Fail(BAD_REQUEST, "not a number: " + value);
		}
	}

	String toJson(Object value) {
		return gson.toJson(value);
	}

	Session session(String id) {
		return id == null ? null : sessions.get(id);
	}

	/** GET /login/membership and /register/membership: the cookie's session, or a new one, with a fresh random. */
	Object preLogin(Req r) {
		if (r.session == null)
			r.session = newSession();
		r.session.random = token();
		return Map.of("random", r.session.random);
	}

	/** POST /login/membership: by e-mail or mobile, the WeChat code exchange (type weixin_code), or WeChat (type weixin, key = user id). */
	Object login(Req r) throws Fail {
		String type = r.p.getOrDefault("type", "");
		if (type.equals("weixin_code"))
			return Map.of("user", weixinUser(r));
		User user;
		String secret;
		if (type.equals("weixin")) {
			user = users.get(r.id("key"));
			if (user == null || user.weixin_info == null)
				throw new Fail(UNKNOWN_USER, "unknown user");
			secret = user.weixin_info.openid + "." + user.weixin_info.unionid;
		} else {
			user = byKey(r.get("key"));
			if (user == null)
				throw new Fail(UNKNOWN_USER, "unknown user");
			secret = user.password;
		}
		if (!secret.equals(decrypt(r)))
			throw new Fail(WRONG_PASSWORD, "wrong password");
		r.session.user = user;
		return Map.of("user", user);
	}

	/** The WeChat account of a code "account.fresh" (openid and unionid are halves of the account's MD5), its user, and a new session. */
	private User weixinUser(Req r) throws Fail {
		String hash = md5(r.get("code").split("\\.")[0]);
		String openid = "o" + hash.substring(0, 16);
		User user = users.values().stream()
				.filter(u -> u.weixin_info != null && u.weixin_info.openid.equals(openid)).findFirst()
				.orElse(null);
		if (user == null) {
			user = newUser();
			user.sex = "";
			user.weixin_info = new Weixin();
			user.weixin_info.openid = openid;
			user.weixin_info.unionid = "u" + hash.substring(16);
			user.weixin_info.nickname = user.name = "wx" + hash.substring(0, 6);
		}
		r.session = newSession();
		return user;
	}

	/** POST /register/membership: a new account by e-mail (type email) or mobile; the session logs in as it. */
	Object register(Req r) throws Fail {
		boolean byEmail = "email".equals(r.p.get("type"));
		String key = r.get(byEmail ? "email" : "mobile");
		if (byKey(key) != null)
			throw new Fail(ACCOUNT_EXISTS, "account exists");
		String password = decrypt(r);
		if (password == null || !md5(key + password + ".guang.diot").equals(r.p.get("random")))
			throw new Fail(BAD_REQUEST, "password or check value does not match");
		User user = newUser();
		user.name = user.nick = key;
		if (byEmail)
			user.email = key;
		else
			user.mobile = key;
		user.password = password;
		r.session.user = user;
		return Map.of("user", user);
	}

	/** POST /login/check: the session's user, or code -1. */
	Object check(Req r) throws Fail {
		return Map.of("user", r.user());
	}

	/** POST /logout/app: forgets the session. */
	Object logout(Req r) {
		if (r.session != null)
			sessions.remove(r.session.id);
		r.session = null;
		return null;
	}

	/** POST /membership/self/update: nick, sex, mobile and e-mail; a mobile or e-mail of another account is refused. */
	Object updateProfile(Req r) throws Fail {
		User user = r.user();
		for (String key : new String[] { "mobile", "email" }) {
			String value = r.p.get(key);
			User other = value == null || value.isEmpty() ? null : byKey(value);
			if (other != null && other != user)
				throw new Fail(ACCOUNT_EXISTS, key + " belongs to another account");
		}
		user.nick = r.p.getOrDefault("nick", user.nick);
		user.sex = r.p.getOrDefault("sex", user.sex);
		user.mobile = r.p.getOrDefault("mobile", user.mobile);
		user.email = r.p.getOrDefault("email", user.email);
		return null;
	}

	/** POST /membership/self/avatar (multipart "avatar"). */
	Object avatar(Req r) throws Fail {
		User user = r.user();
		user.avatarJpeg = image(r, "avatar").jpeg;
		user.avatar = "y";
		user.update_time = now();
		return null;
	}

	/** GET /login/employee/guang. */
	Object selfProfile(Req r) throws Fail {
		return r.user();
	}

	/** POST /membership/other/info. */
	Object otherProfile(Req r) throws Fail {
		return user(r.id("user_id"));
	}

	/** POST /membership/black/add. */
	Object block(Req r) throws Fail {
		r.user().blocked.add(user(r.id("user_id")));
		return null;
	}

	/** POST /membership/black/delete. */
	Object unblock(Req r) throws Fail {
		r.user().blocked.remove(users.get(r.id("user_id")));
		return null;
	}

	/** POST /membership/black/list. */
	Object blockList(Req r) throws Fail {
		return list(new ArrayList<>(r.user().blocked));
	}

	/** POST /media/image-save/save (multipart "image"): answers id, IMAGEWIDTH and IMAGEHEIGHT. */
	Object saveImage(Req r) throws Fail {
		r.user();
		Image image = image(r, "image");
		image.id = ++lastId;
		images.put(image.id, image);
		return image;
	}

	/** POST /article/article-save/create. */
	Object createNote(Req r) throws Fail {
		Note note = new Note();
		note.user = r.user();
		edit(note, r);
		note.id = ++lastId;
		notes.put(note.id, note);
		return Map.of("id", note.id);
	}

	/** POST /article/article-save/update: the owner's note. */
	Object updateNote(Req r) throws Fail {
		edit(own(r), r);
		return null;
	}

	/** POST /article/article-save/delete: the owner's note, with its likes and comments. */
	Object deleteNote(Req r) throws Fail {
		Note note = own(r);
		notes.remove(note.id);
		likes.removeIf(l -> l.article == note);
		comments.removeIf(c -> c.article == note);
		return null;
	}

	private void edit(Note note, Req r) throws Fail {
		Image cover = images.get(r.id("cover"));
		if (cover == null)
			throw new Fail(BAD_REQUEST, "unknown cover image");
		String content = r.get("content");
		try {
			JsonParser.parseString(content).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(BAD_REQUEST, "content is not a JSON object");
		}
		note.title = r.p.getOrDefault("title", "");
		note.status = "actd".equals(r.p.get("status")) ? "actd" : "edit";
		note.cover = cover;
		note.content = content;
		note.update_time = now();
	}

	private Note own(Req r) throws Fail {
		User user = r.user();
		Note note = note(r.id("id"));
		if (note.user != user)
			throw new Fail(NOT_ALLOWED, "not your note");
		return note;
	}

	/** GET /article/article-save/list?cmd=self: all the caller's notes. */
	Object selfNotes(Req r) throws Fail {
		User user = r.user();
		return summaries(notes.values().stream().filter(n -> n.user == user), NEWEST);
	}

	/** GET /client/article-save/list: cmd=user (a user's published notes) or cmd=ids (notes by ids "a|b|c"). */
	Object notes(Req r) throws Fail {
		if (r.get("cmd").equals("user")) {
			User user = user(r.id("user_id"));
			return summaries(published().filter(n -> n.user == user), NEWEST);
		}
		if (!r.get("cmd").equals("ids"))
			throw new Fail(BAD_REQUEST, "unknown cmd");
		List<Note> list = new ArrayList<>();
		for (String id : r.get("ids").split("\\|")) {
			Note note = notes.get((int) number(id));
			if (note != null)
				list.add(note);
		}
		return Map.of("list", list);
	}

	/** POST /article/article-save-like/like. */
	Object like(Req r) throws Fail {
		User user = r.user();
		Note note = note(r.id("article_id"));
		if (likes.stream().noneMatch(l -> l.user == user && l.article == note)) {
			Like like = new Like();
			like.id = ++lastId;
			like.user = user;
			like.article = note;
			likes.add(like);
			note.like_count++;
		}
		return null;
	}

	/** POST /article/article-save-like/cancel. */
	Object unlike(Req r) throws Fail {
		User user = r.user();
		Note note = note(r.id("article_id"));
		if (likes.removeIf(l -> l.user == user && l.article == note))
			note.like_count--;
		return null;
	}

	/** GET /article/article-save-like/list?cmd=self. */
	Object likedNotes(Req r) throws Fail {
		User user = r.user();
		Map<String, Object> data = list(newest(likes.stream().filter(l -> l.user == user), l -> l.id));
		data.put("start", 0);
		data.put("total", data.get("count"));
		return data;
	}

	/** POST /article/article-save-comment/comment. */
	Object comment(Req r) throws Fail {
		Comment comment = new Comment();
		comment.user = r.user();
		comment.article = note(r.id("article_id"));
		comment.content = r.get("content");
		comment.id = ++lastId;
		comments.add(comment);
		comment.article.comment_count++;
		return null;
	}

	/** POST /article/article-save-comment/delete: by the comment's author or the note's owner. */
	Object deleteComment(Req r) throws Fail {
		User user = r.user();
		int id = r.id("id");
		Comment comment = comments.stream().filter(c -> c.id == id).findFirst()
				.orElseThrow(() -> new Fail(UNKNOWN_ITEM, "unknown comment"));
		if (comment.user != user && comment.article.user != user)
			throw new Fail(NOT_ALLOWED, "neither the author nor the note's owner");
		comments.remove(comment);
		comment.article.comment_count--;
		return null;
	}

	/** GET /client/article-save-comment/list: newest first from start; a count of 0 or less means all. */
	Object comments(Req r) throws Fail {
		Note note = note(r.id("article_id"));
		List<Comment> all = newest(comments.stream().filter(c -> c.article == note), c -> c.id);
		int start = (int) Math.min(Math.max(r.opt("start"), 0), all.size());
		long count = r.opt("count");
		return list(all.subList(start, count <= 0 ? all.size() : (int) Math.min(all.size(), start + count)));
	}

	/** GET /membership/self/message: other users' comments on and likes of the caller's notes after update_time. */
	Object messages(Req r) throws Fail {
		User user = r.user();
		long after = r.opt("update_time");
		Map<String, Object> comment = list(newest(comments.stream()
				.filter(c -> c.article.user == user && c.user != user && c.create_time > after), c -> c.id));
		Map<String, Object> like = list(newest(likes.stream()
				.filter(l -> l.article.user == user && l.user != user && l.create_time > after), l -> l.id));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("comment", comment);
		data.put("like", like);
		data.put("count", (int) comment.get("count") + (int) like.get("count"));
		data.put("start", 0);
		data.put("list", List.of());
		return data;
	}

	/** POST /statis/mobile/install, /statis/mobile/register, /statis/debug/save: the report is kept. */
	Call report(String kind) {
		return r -> {
			reports.computeIfAbsent(kind, k -> new ArrayList<>()).add(new HashMap<>(r.p));
			return null;
		};
	}

	/** POST /statis/read/articleSave: one more read of the note. */
	Object read(Req r) throws Fail {
		note(r.id("article_id")).read_count++;
		return null;
	}

	/** Unenveloped GETs: the chosen and latest lists, note contents, images and avatars; null when there is none. */
	Raw file(String path) {
		if (path.equals("/art/save/list/guang_new.json"))
			return json(summaries(published(), NEWEST));
		if (path.equals("/art/save/list/guang_hot.json"))
			return json(summaries(published(), HOT));
		Matcher m;
		if ((m = CONTENT.matcher(path)).matches()) {
			Note note = inFolder(notes, m);
			return note == null ? null : new Raw(JSON, note.content.getBytes(StandardCharsets.UTF_8));
		}
		if ((m = IMAGE.matcher(path)).matches()) {
			Image image = inFolder(images, m);
			return image == null ? null : new Raw("image/jpeg", image.jpeg);
		}
		if ((m = AVATAR.matcher(path)).matches()) {
			User user = inFolder(users, m);
			return user == null || user.avatarJpeg == null || !user.type.equals(m.group("type")) ? null
					: new Raw("image/jpeg", user.avatarJpeg);
		}
		return null;
	}

	private Raw json(Object value) {
		return new Raw(JSON, toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private static <T> T inFolder(Map<Integer, T> map, Matcher m) {
		int id = Integer.parseInt(m.group("id"));
		return Integer.parseInt(m.group("dir")) == id % 10 ? map.get(id) : null;
	}

	private Stream<Note> published() {
		return notes.values().stream().filter(n -> n.status.equals("actd"));
	}

	private static Map<String, Object> summaries(Stream<Note> notes, Comparator<Note> order) {
		return list(notes.sorted(order)
				.map(n -> Map.of("id", n.id, "update_time", n.update_time, "user", n.user))
				.collect(Collectors.toList()));
	}

	private static <T> List<T> newest(Stream<T> items, ToIntFunction<T> id) {
		return items.sorted(Comparator.comparingInt(id).reversed()).collect(Collectors.toList());
	}

	private static Map<String, Object> list(List<?> list) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("count", list.size());
		data.put("list", list);
		return data;
	}

	private User user(int id) throws Fail {
		User user = users.get(id);
		if (user == null)
			throw new Fail(UNKNOWN_USER, "unknown user");
		return user;
	}

	private Note note(int id) throws Fail {
		Note note = notes.get(id);
		if (note == null)
			throw new Fail(UNKNOWN_ITEM, "unknown note");
		return note;
	}

	/** The account whose e-mail or mobile is key. */
	private User byKey(String key) {
		return users.values().stream().filter(u -> u.email.equals(key) || u.mobile.equals(key)).findFirst()
				.orElse(null);
	}

	private User newUser() {
		User user = new User();
		user.id = ++lastId;
		users.put(user.id, user);
		return user;
	}

	private Session newSession() {
		Session session = new Session(token());
		sessions.put(session.id, session);
		return session;
	}

	private String token() {
		return new BigInteger(128, random).toString(36);
	}

	/** The uploaded JPEG or other image in the multipart file part, with its size. */
	private static Image image(Req r, String part) throws Fail {
		byte[] bytes = r.files.get(part);
		BufferedImage decoded = null;
		try {
			decoded = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
		}
		if (decoded == null)
			throw new Fail(BAD_REQUEST, "no image in part " + part);
		Image image = new Image();
		image.jpeg = bytes;
		image.IMAGEWIDTH = decoded.getWidth();
		image.IMAGEHEIGHT = decoded.getHeight();
		return image;
	}

	/**
	 * The form's password, decrypted as the client's AES256Encryption encrypts it with the session's
	 * random: key SHA-256(random), IV MD5(random), AES/CBC/PKCS5Padding, Base64. Null if it does not
	 * decrypt.
	 */
	private static String decrypt(Req r) throws Fail {
		if (r.session == null || r.session.random == null)
			throw new Fail(BAD_REQUEST, "no random: GET the pre-login or pre-register URL first");
		try {
			byte[] seed = r.session.random.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES"),
					new IvParameterSpec(MessageDigest.getInstance("MD5").digest(seed)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(r.get("password"))),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
