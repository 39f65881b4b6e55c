/*
 * Stand-in for the app's own backend, the server behind Main.pref and Main.pic_pref.
 * A small HTTP server on the JDK's com.sun.net.httpserver that answers every path the app calls,
 * working from its data folder (stubs/data): it lists the recipe tree (categories, subcategories,
 * dishes; a dish is a folder holding menu.txt and its pictures), returns recipe texts and
 * pictures, searches dish names and main ingredients, picks the dish of the day, builds the
 * version reply from settings.properties, answers city and weather, lists users' shows, stores
 * show uploads for review, and serves the video lists and web pages.
 * Replies are GBK text (weather: GB2312); "DES" replies are hex of com.jallezo.MyDes, which the
 * app decrypts with decrypt(hex, "GBK").
 *
 * Run alone (after mvn compile):   java -cp target/classes backend.BackendServer 8080 stubs/data
 * (arguments: port, 0 = any free port, and the data folder; it prints its base address).
 * From Java:   HttpServer s = BackendServer.start(0, new File("stubs/data"));
 *              String base = BackendServer.baseUrl(s);      // http://127.0.0.1:PORT/
 *              ...  s.stop(0);
 * System properties: backend.minVersion / backend.latestVersion override the settings file (read
 * on every request); backend.uploadDir sets where uploads are stored (see uploadDir()).
 *
 * Data folder (text in UTF-8, "{base}" stands for the server's own address):
 *   settings.properties                 the version reply (ver.jsp)
 *   menu/menu_source/<cat>/<sub>/<dish>/ menu.txt, preview.jpg, <img>_ok.jpg (cat/sub: preview.jpg)
 *   menu/video/list5.txt, <dir>/l23.txt  video lists "picture~`videoUrl~`topic", pictures in capture/
 *   shows/shows.txt, shows/img/          shows by type;  camera/videos.txt  "videoUrl~`description"
 *   weather/areas.txt, <code>.txt, indices.txt, city.txt   weather by area code, city by address
 *   anything else (web pages, meishijia/other/list.htm, js.js, menu/MenuMsg.apk) is served as is.
 */
package backend;

import com.jallezo.MyDes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BackendServer implements HttpHandler {
	static final Charset GBK = Charset.forName("GBK");
	static final Charset GB2312 = Charset.forName("GB2312");
	static final Charset UTF8 = StandardCharsets.UTF_8;
	static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
	/** The recipe text of a dish folder. */
	static final String RECIPE = "menu.txt";
	static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	final File dataDir;
	final File menuRoot;
	String base = "";
	final Random random = new Random();
	int cameraNow = 0;
	final AtomicInteger uploadSeq = new AtomicInteger();

	BackendServer(File dataDir) {
		this.dataDir = dataDir.getAbsoluteFile();
		this.menuRoot = new File(this.dataDir, "menu");
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port) with the given data folder. */
	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BackendServer backend = new BackendServer(dataDir);
		server.createContext("/", backend);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		backend.base = baseUrl(server);
		return server;
	}

	/** The server's base address, http://127.0.0.1:PORT/ (what menu_pref should hold). */
	public static String baseUrl(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Where us.jsp stores uploads, each in pending/<time>-<n>/ (show.txt and the picture):
	 * system property backend.uploadDir, else <java.io.tmpdir>/menu-backend-uploads.
	 */
	public static File uploadDir() {
		String dir = System.getProperty("backend.uploadDir");
		return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "menu-backend-uploads");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		HttpServer server = start(port, data);
		System.out.println(baseUrl(server));
		Thread.currentThread().join();
	}

	/** One request: its normalised raw path, its decoded path and its query and form parameters. */
	static class Req {
		HttpExchange ex;
		String rawPath;
		String path;
		byte[] body;
		Map<String, String> params = new HashMap<String, String>();

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.ex = ex;
			URI uri = ex.getRequestURI();
			r.rawPath = normalise(rawPath(uri));
			r.path = decodeUrl(r.rawPath).get(0);
			r.body = ex.getRequestBody().readAllBytes();
			parseForm(uri.getRawQuery(), r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.toLowerCase().startsWith("multipart/"))
				parseForm(new String(r.body, LATIN1), r.params);
			route(r);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=GBK", ("error: " + e).getBytes(GBK));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	void route(Req r) throws Exception {
		String p = r.path;
		switch (p) {
		case "menu/menu_source/getMainMenu.jsp":
			listFolders(r, true);
			return;
		case "menu/menu_source/getMainMenu2020.jsp":
			listFolders(r, false);
			return;
		case "menu/menu_source/getMenu2020.jsp":
			recipe(r);
			return;
		case "menu/menu_source/searchMenu.jsp":
			search(r);
			return;
		case "menu/recommend/getOneMenu.jsp":
			sendText(r, des(readText(new File(dishOfTheDay(), RECIPE))));
			return;
		case "menu/video/list5.jsp":
			videoList(r, new File(dataDir, "menu/video/list5.txt"));
			return;
		case "menu/params/ver.jsp":
			version(r);
			return;
		case "weather/getCity.jsp":
			city(r);
			return;
		case "weather/getWeather.jsp":
			weather(r);
			return;
		case "menu/ListShow3.jsp":
			shows(r);
			return;
		case "menu/ShowImage.jsp":
			showImage(r);
			return;
		case "menu/us.jsp":
			upload(r);
			return;
		case "camera/getOne.jsp":
			camera(r);
			return;
		default:
		}
		if (p.endsWith("/l23.jsp")) {
			videoList(r, new File(dataDir, p.substring(0, p.length() - "jsp".length()) + "txt"));
		} else if (p.equals("token") || p.startsWith("token/")) {
			sendText(r, "OK");
		} else if (p.startsWith("menu/recommend/oneMenu/")) {
			String name = p.substring("menu/recommend/oneMenu/".length());
			serveFile(r, safeChild(dishOfTheDay(), name));
		} else {
			File f = null;
			for (String c : decodeUrl(r.rawPath)) {
				f = safeChild(dataDir, c);
				if (f != null && f.exists())
					break;
			}
			serveFile(r, f);
		}
	}

	// ---- recipe tree ----

	/** getMainMenu.jsp (DES) and getMainMenu2020.jsp (plain): the sub-folders of the posted path. */
	void listFolders(Req r, boolean encrypt) throws Exception {
		File dir = menuFolder(r.get("url"));
		if (dir == null || !dir.isDirectory()) {
			notFound(r);
			return;
		}
		String names = String.join("`~", subFolders(dir));
		sendText(r, encrypt ? des(names) : names);
	}

	/** getMenu2020.jsp: the recipe text of the posted dish path; plain when enc=0, else DES. */
	void recipe(Req r) throws Exception {
		File dir = menuFolder(r.get("url"));
		File f = dir == null ? null : new File(dir, RECIPE);
		if (f == null || !f.isFile()) {
			notFound(r);
			return;
		}
		String text = readText(f);
		sendText(r, "0".equals(r.get("enc")) ? text : des(text));
	}

	/** searchMenu.jsp: dishes whose name or main ingredients hold the key. */
	void search(Req r) throws Exception {
		String key = decodeUrl(undes(r.get("key"))).get(0).trim();
		List<String> found = new ArrayList<String>();
		if (key.length() > 0) {
			Path root = menuRoot.toPath();
			for (File dish : allDishes()) {
				Map<String, String> m = recipeFields(readText(new File(dish, RECIPE)));
				String name = dish.getName().split("_")[0];
				String main = m.getOrDefault("主料:", "");
				if (!name.contains(key) && !main.contains(key))
					continue;
				String dishPath = root.relativize(dish.toPath()).toString().replace(File.separatorChar, '/');
				String features = "口味:" + m.getOrDefault("口味:", "") + " 工艺:" + m.getOrDefault("工艺：", "");
				found.add(URLEncoder.encode(dishPath, "GBK") + "~`" + name + "~`" + main + "~`" + features
						+ "~`" + m.getOrDefault("steps", ""));
			}
		}
		String text = String.join("<br/>", found);
		sendText(r, "0".equals(r.get("enc")) ? text : des(text));
	}

	/** The header lines of a recipe by their prefix, and "steps": the step texts, numbered. */
	static Map<String, String> recipeFields(String text) {
		Map<String, String> m = new HashMap<String, String>();
		StringBuilder steps = new StringBuilder();
		for (String line : text.split("\n")) {
			if (line.startsWith("步骤")) {
				String[] s = line.split("`~")[0].split(":", 2);
				steps.append(steps.length() > 0 ? " " : "").append(s[0].substring(2)).append(".")
						.append(s.length > 1 ? s[1] : "");
			} else {
				for (String prefix : new String[] { "工艺：", "主料:", "口味:" })
					if (line.startsWith(prefix))
						m.put(prefix, line.substring(prefix.length()).trim());
			}
		}
		m.put("steps", steps.toString());
		return m;
	}

	/** Every dish folder (one holding menu.txt) under menu/menu_source, sorted by path. */
	List<File> allDishes() throws IOException {
		File root = new File(menuRoot, "menu_source");
		try (Stream<Path> s = Files.walk(root.toPath())) {
			return s.filter(x -> Files.isRegularFile(x.resolve(RECIPE))).sorted(
					(a, b) -> a.toString().compareTo(b.toString())).map(Path::toFile).collect(Collectors.toList());
		}
	}

	/** The dish of the day: all dishes sorted by path, number (days since 1970-01-01) mod count. */
	File dishOfTheDay() throws IOException {
		List<File> dishes = allDishes();
		return dishes.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) dishes.size()));
	}

	/**
	 * The folder named by a posted url=DES(GBK-URL-encoded path) under menu/, e.g.
	 * "menu_source/<cat>/<sub>/<dish>"; "recommend/oneMenu" is the dish of the day.
	 */
	File menuFolder(String hex) throws Exception {
		String plain;
		try {
			plain = undes(hex);
		} catch (Exception e) {
			return null;
		}
		if (plain.length() == 0)
			return null;
		File first = null;
		for (String c : decodeUrl(plain)) {
			String p = normalise(c);
			if (p.startsWith("menu/menu_source"))
				p = p.substring("menu/".length());
			File f = p.equals("recommend/oneMenu") ? dishOfTheDay() : safeChild(menuRoot, p);
			if (f != null && f.isDirectory())
				return f;
			if (first == null)
				first = f;
		}
		return first;
	}

	static List<String> subFolders(File dir) {
		File[] files = dir.listFiles(File::isDirectory);
		List<String> names = new ArrayList<String>();
		if (files != null)
			for (File f : files)
				names.add(f.getName());
		names.sort(null);
		return names;
	}

	// ---- videos ----

	/** list5.jsp and <dir>/l23.jsp: the lines of the list file joined by <br/>, DES. */
	void videoList(Req r, File list) throws Exception {
		if (!list.isFile()) {
			notFound(r);
			return;
		}
		sendText(r, des(String.join("<br/>", dataLines(list))));
	}

	/** camera/getOne.jsp: "videoUrl~`description"; random=1 gives another one than the last. */
	void camera(Req r) throws Exception {
		List<String> lines = dataLines(new File(dataDir, "camera/videos.txt"));
		int i = 0;
		synchronized (this) {
			if ("1".equals(r.get("random")) && lines.size() > 1) {
				i = random.nextInt(lines.size() - 1);
				if (i >= cameraNow)
					i++;
			}
			cameraNow = i;
		}
		sendText(r, lines.get(i));
	}

	// ---- version ----

	/** ver.jsp: the settings lines, DES; line 0 flag 1 when the caller's ver is below the minimum. */
	void version(Req r) throws Exception {
		Properties s = settings();
		String min = System.getProperty("backend.minVersion", s.getProperty("minVersion", "0"));
		String latest = System.getProperty("backend.latestVersion", s.getProperty("latestVersion", "1.0"));
		String ver = r.params.containsKey("ver") ? r.get("ver") : r.get("versionName");
		int flag = 0;
		try {
			flag = Double.parseDouble(ver.trim()) < Double.parseDouble(min.trim()) ? 1 : 0;
		} catch (NumberFormatException e) {
		}
		String[] lines = {
				flag + "," + latest.trim() + "," + url(s.getProperty("apkUrl", "menu/MenuMsg.apk")),
				s.getProperty("testNet", "0"),
				base,
				s.getProperty("line3", "0"),
				s.getProperty("line4", "0"),
				s.getProperty("isComment", "0"),
				s.getProperty("dateLine", "0,0,0,20200101000000"),
				base,
				url(s.getProperty("feedbackPage", "menu/feedback.htm")),
				s.getProperty("bannerType", "1"),
				url(s.getProperty("tokenUrl", "token")),
				s.getProperty("banner2Native", "1"),
				s.getProperty("bannerType2", "1"),
				s.getProperty("csjBannerIds", ""),
				s.getProperty("gdtBannerIds", ""),
				s.getProperty("csj2gdt", "1"),
				s.getProperty("debug", "0") };
		for (int i = 0; i < lines.length; i++)
			lines[i] = lines[i].trim();
		sendText(r, des(String.join("\n", lines)));
	}

	Properties settings() throws IOException {
		Properties p = new Properties();
		File f = new File(dataDir, "settings.properties");
		if (f.isFile())
			try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), UTF8)) {
				p.load(in);
			}
		return p;
	}

	/** A settings value as an address: absolute when it starts with http, else under the base. */
	String url(String v) {
		v = v.trim().replace("{base}", base);
		if (v.startsWith("http"))
			return v;
		return base + normalise(v);
	}

	// ---- city and weather ----

	/** getCity.jsp: "<province>省<city>市" for the caller's address from weather/city.txt. */
	void city(Req r) throws Exception {
		String addr = r.ex.getRemoteAddress().getAddress().getHostAddress();
		String reply = "";
		for (String line : dataLines(new File(dataDir, "weather/city.txt"))) {
			String[] kv = line.split(",", 2);
			if (kv.length < 2)
				continue;
			if (kv[0].trim().equals(addr)) {
				reply = kv[1].trim();
				break;
			}
			if (kv[0].trim().equals("default") && reply.length() == 0)
				reply = kv[1].trim();
		}
		sendText(r, reply);
	}

	/**
	 * getWeather.jsp?addrGet=<code>.shtml, GB2312: seven days from today, each
	 * "n~~date~~weekday~~dayWeather~~dayTemp~~dayWindDir~~dayWindForce~~night (same four)~~p\r\n",
	 * then "!\r\n" and the twenty indices joined by "~~" (with a closing "~~").
	 */
	void weather(Req r) throws Exception {
		String code = r.get("addrGet");
		code = code.substring(code.lastIndexOf('/') + 1).replace(".shtml", "").trim();
		File f = new File(dataDir, "weather/" + code + ".txt");
		if (!code.matches("[0-9A-Za-z]+") || !f.isFile()) {
			notFound(r);
			return;
		}
		List<String> days = dataLines(f);
		StringBuilder sb = new StringBuilder();
		LocalDate today = LocalDate.now();
		for (int i = 0; i < 7; i++) {
			LocalDate d = today.plusDays(i);
			String[] w = Arrays.copyOf(days.get(i % days.size()).split("\\|"), 8);
			sb.append(i).append("~~").append(d.getMonthValue()).append("月").append(d.getDayOfMonth()).append("日")
					.append("~~").append(WEEK[d.getDayOfWeek().getValue() - 1]);
			for (String x : w)
				sb.append("~~").append(x == null ? "" : x.trim());
			sb.append("~~p\r\n");
		}
		sb.append("!\r\n");
		for (String index : dataLines(new File(dataDir, "weather/indices.txt")))
			sb.append(index).append("~~");
		send(r.ex, 200, "text/plain; charset=GB2312", sb.toString().getBytes(GB2312));
	}

	// ---- shows ----

	/**
	 * ListShow3.jsp?type=N: shows of that type, records by <br/>, fields by ~`: Base64 title,
	 * Base64 description, picture name, Base64 author or NO, Base64 dish path or NO.
	 */
	void shows(Req r) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String line : dataLines(new File(dataDir, "shows/shows.txt"))) {
			String[] f = line.split("~`");
			if (f.length < 6 || !f[0].trim().equals(r.get("type").trim()))
				continue;
			out.add(b64(f[1]) + "~`" + b64(f[2]) + "~`" + f[3].trim() + "~`" + (f[4].trim().equals("NO") ? "NO" : b64(f[4]))
					+ "~`" + (f[5].trim().equals("NO") ? "NO" : b64(f[5])));
		}
		String text = String.join("<br/>", out);
		sendText(r, "0".equals(r.get("enc")) ? text : des(text));
	}

	/** ShowImage.jsp?filename=DES(name): that picture from shows/img/. */
	void showImage(Req r) throws Exception {
		String name = undes(r.get("filename")).trim();
		serveFile(r, name.contains("/") || name.contains("\\") ? null : safeChild(new File(dataDir, "shows/img"), name));
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.trim().getBytes(UTF8));
	}

	/**
	 * us.jsp?type=N, multipart (title, desc, myFile; headers user_id, ver, token as DES): stored as
	 * waiting for review under uploadDir()/pending/, never listed.
	 */
	void upload(Req r) throws Exception {
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		Map<String, String> charsets = new HashMap<String, String>();
		if (type != null)
			multipart(r.body, type, parts, fileNames, charsets);
		if (!parts.containsKey("myFile")) {
			send(r.ex, 400, "text/plain; charset=GBK", "no myFile".getBytes(GBK));
			return;
		}
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		File dir = new File(uploadDir(), "pending/" + stamp + "-" + uploadSeq.incrementAndGet());
		dir.mkdirs();
		String fileName = fileNames.getOrDefault("myFile", "").replaceAll("[^A-Za-z0-9._-]", "");
		if (fileName.length() == 0 || fileName.startsWith("."))
			fileName = "photo.jpg";
		Files.write(new File(dir, fileName).toPath(), parts.get("myFile"));
		StringBuilder info = new StringBuilder("status=waiting for review\n");
		info.append("type=").append(r.get("type")).append("\n");
		for (String name : new String[] { "title", "desc" }) {
			byte[] b = parts.get(name);
			info.append(name).append("=").append(b == null ? "" : partText(b, charsets.get(name))).append("\n");
		}
		for (String h : new String[] { "user_id", "ver", "token" }) {
			String v = r.ex.getRequestHeaders().getFirst(h);
			String plain = v == null ? "" : v;
			try {
				plain = undes(plain);
			} catch (Exception e) {
			}
			info.append(h).append("=").append(plain).append("\n");
		}
		info.append("file=").append(fileName).append("\n");
		Files.write(new File(dir, "show.txt").toPath(), info.toString().getBytes(UTF8));
		sendText(r, "OK");
	}

	static void multipart(byte[] body, String contentType, Map<String, byte[]> parts, Map<String, String> fileNames,
			Map<String, String> charsets) {
		String boundary = param(contentType, "boundary");
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			String name = null, fileName = null, charset = null;
			for (String h : new String(body, start, headEnd - start, UTF8).split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = param(h, "name");
					fileName = param(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					charset = param(h, "charset");
				}
			}
			if (name != null) {
				parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4)));
				if (fileName != null)
					fileNames.put(name, fileName);
				if (charset != null)
					charsets.put(name, charset);
			}
			pos = next;
		}
	}

	/** A parameter of a header value, e.g. boundary=..., name="..." (not filename for name). */
	static String param(String header, String key) {
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
				String v = kv[1].trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	static String partText(byte[] b, String charset) {
		if (charset != null)
			try {
				return new String(b, Charset.forName(charset));
			} catch (Exception e) {
			}
		String s = strict(b, UTF8);
		return s != null ? s : new String(b, GBK);
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- files ----

	void serveFile(Req r, File f) throws Exception {
		if (f != null && f.isDirectory())
			f = new File(f, "index.htm");
		if (f == null || !f.isFile()) {
			notFound(r);
			return;
		}
		String name = f.getName().toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
		case "htm":
		case "html":
		case "jsp":
			send(r.ex, 200, "text/html; charset=GBK", readText(f).replace("{base}", base).getBytes(GBK));
			return;
		case "js":
			send(r.ex, 200, "application/javascript; charset=GBK", readText(f).replace("{base}", base).getBytes(GBK));
			return;
		case "txt":
			send(r.ex, 200, "text/plain; charset=GBK", readText(f).replace("{base}", base).getBytes(GBK));
			return;
		case "jpg":
		case "jpeg":
			send(r.ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
			return;
		case "png":
			send(r.ex, 200, "image/png", Files.readAllBytes(f.toPath()));
			return;
		case "apk":
			send(r.ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
			return;
		default:
			send(r.ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
		}
	}

	/** dir/relative when it stays inside dir, else null. */
	static File safeChild(File dir, String relative) throws IOException {
		String p = normalise(relative);
		for (String seg : p.split("/"))
			if (seg.equals(".."))
				return null;
		File f = p.length() == 0 ? dir : new File(dir, p);
		return f.getCanonicalPath().startsWith(dir.getCanonicalPath()) ? f : null;
	}

	static String readText(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF8).replace("\r\n", "\n");
	}

	/** The non-empty lines of a data file that are no # comments, {base} replaced. */
	List<String> dataLines(File f) throws IOException {
		List<String> out = new ArrayList<String>();
		if (f.isFile())
			for (String line : readText(f).split("\n"))
				if (line.trim().length() > 0 && !line.startsWith("#"))
					out.add(line.replace("{base}", base).trim());
		return out;
	}

	// ---- encoding ----

	/** The app's DES: MyDes over the GBK bytes of the text, as hex. */
	static String des(String text) throws Exception {
		return MyDes.byteArr2HexStr(new MyDes().encrypt(text.getBytes(GBK)));
	}

	/** Decrypts a DES hex parameter into text (ASCII after the app's URL-encoding). */
	static String undes(String hex) throws Exception {
		if (hex.trim().length() == 0)
			return "";
		byte[] b = new MyDes().decrypt(MyDes.hexStr2ByteArr(hex.trim()));
		String s = strict(b, UTF8);
		return s != null ? s : new String(b, GBK);
	}

	/**
	 * Percent-decodes a URL-encoded text ('+' is a space): the GBK reading first (as the app
	 * encodes), then UTF-8 when it differs.
	 */
	static List<String> decodeUrl(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(UTF8);
				out.write(b, 0, b.length);
			}
		}
		byte[] b = out.toByteArray();
		List<String> list = new ArrayList<String>();
		String gbk = strict(b, GBK);
		String utf8 = strict(b, UTF8);
		if (gbk != null)
			list.add(gbk);
		if (utf8 != null && !utf8.equals(gbk))
			list.add(utf8);
		if (list.isEmpty())
			list.add(new String(b, GBK));
		return list;
	}

	static int hex(char c) {
		return Character.digit(c, 16);
	}

	static String strict(byte[] b, Charset cs) {
		try {
			return cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	/** The path of a request as sent (a leading "//" would read as an authority in a URI). */
	static String rawPath(URI uri) {
		String s = uri.getScheme() != null ? uri.getRawPath() : uri.toString();
		if (s == null)
			return "";
		int q = s.indexOf('?');
		if (q >= 0)
			s = s.substring(0, q);
		int h = s.indexOf('#');
		if (h >= 0)
			s = s.substring(0, h);
		return s;
	}

	/** "//a///b/" and "/a/b" become "a/b". */
	static String normalise(String p) {
		p = p.replace('\\', '/').replaceAll("/+", "/");
		if (p.startsWith("/"))
			p = p.substring(1);
		if (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** name=value pairs of a query or form body; values are percent-decoded. */
	static void parseForm(String s, Map<String, String> params) {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0 && kv.length == 2)
				params.put(kv[0].trim(), decodeUrl(kv[1]).get(0));
		}
	}

	// ---- replies ----

	void sendText(Req r, String text) throws IOException {
		send(r.ex, 200, "text/plain; charset=GBK", text.getBytes(GBK));
	}

	void notFound(Req r) throws IOException {
		send(r.ex, 404, "text/plain; charset=GBK", ("not found: /" + r.path).getBytes(GBK));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
