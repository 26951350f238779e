/*
 * Stand-in for the shop's web service (http://<host>/App/Index/<name>), which is unreachable
 * here. It serves every name the app posts to on a local port, keeps its state in memory, starts
 * from the seed /shopservice/seed.json on the class path
 * and serves the seed's pictures and uploaded sample pictures at GET /pics/<file>, answering their
 * URLs on the address each request came in on (its Host header). Verification
 * codes are printed on the console instead of being sent by SMS (sentCode reads them back).
 * Tokens are not decrypted: a name that takes a token only needs a non-empty one. Payment is not
 * settled here; orders and activation orders stay unpaid.
 */
package shopservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

/**
 * Serves each /App/Index/<name> request through dispatch, which holds the instance lock, so
 * handlers run one at a time and all read and change the same fields: members, codes,
 * serviceCodes, orders and the upload maps. Every name except gettoken, sendcode and loginnum
 * needs a non-empty token. Names in SESSION also need the user's logintime to equal the value the
 * latest login handed out; otherwise they answer status 3. Answers are JSON objects that start
 * with status and msg, and a few names always carry the fields listed in ALWAYS. Ids for
 * addresses, slots and orders all come from the one counter nextId.
 */
public class ShopService {
	private static final int PAGE = 10;
	private static final Set<String> SESSION = new HashSet<String>(Arrays.asList("secondnum", "secondlist",
			"nicname", "address", "addaddress", "deladdress", "deaddress", "version", "model", "firststyle",
			"secondstyle", "modelpaper", "stylepaper", "customlist", "custompic", "order", "wxaddorder",
			"aladdorder"));
	private static final Set<String> NO_TOKEN = new HashSet<String>(Arrays.asList("gettoken", "sendcode",
			"loginnum"));
	/** Fields the app reads before it looks at status, so every answer of that name carries them. */
	private static final Map<String, String> ALWAYS = new HashMap<String, String>();
	static {
		ALWAYS.put("gettoken", "{\"token\":\"\"}");
		ALWAYS.put("deaddress", "{\"service\":\"\",\"aid\":0,\"address\":\"\"}");
	}

	static class Member {
		String user, pass, nicname = "", referee = "", logintime = "";
		int level, loginnum;
		boolean activated, read = true;
		long joined, lastLogin;
		final List<Address> addresses = new ArrayList<Address>();
		final String[] slotPic = new String[6];
		final int[] slotId = new int[6];
	}

	static class Address {
		int aid, defaulta;
		String name, tel, province, city, county, address;
	}

	static class Order {
		int oid, amount;
		String user, number, vid, mid, kind;
		BigDecimal zprice;
		long time;
		boolean paid;
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject seed;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> serviceCodes = new ArrayList<String>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> uploadTypes = new HashMap<String, String>();
	private final Map<String, byte[]> seedPics = new HashMap<String, byte[]>();
	private int nextId = 1;

	private ShopService(int port) throws IOException {
		seed = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
		loadSeed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/App/Index/", this::serveApi);
		server.createContext("/pics/", this::servePic);
		// One thread: requests are answered in the order they arrive.
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "ShopService");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	public static ShopService start(int port) {
		try {
			return new ShopService(port);
		} catch (IOException e) {
			throw new IllegalStateException("ShopService cannot start on port " + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code sent to that mobile (the phone's inbox), or null. */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) throws InterruptedException {
		ShopService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ShopService serving on port " + s.getPort());
		Thread.currentThread().join();
	}

	// ---- seed ----

	private void loadSeed() {
		serviceCodes.addAll(seed.getJSONArray("servicecodes").toJavaList(String.class));
		for (Object o : seed.getJSONArray("members")) {
			JSONObject j = (JSONObject) o;
			Member m = new Member();
			m.user = j.getString("user");
			m.pass = j.getString("pass");
			m.level = j.getIntValue("level");
			m.nicname = str(j.getString("nicname"));
			m.referee = str(j.getString("referee"));
			m.activated = j.getBooleanValue("activated");
			m.loginnum = j.getIntValue("loginnum");
			m.read = !j.containsKey("read") || j.getBooleanValue("read");
			m.joined = j.containsKey("daysago") ? now() - j.getIntValue("daysago") * 86400L : seconds(j.getString("joined"));
			JSONArray as = j.getJSONArray("addresses");
			for (int i = 0; as != null && i < as.size(); i++) {
				JSONObject a = as.getJSONObject(i);
				Address ad = new Address();
				ad.aid = nextId++;
				ad.defaulta = a.getIntValue("default");
				ad.name = a.getString("name");
				ad.tel = a.getString("tel");
				ad.province = a.getString("province");
				ad.city = a.getString("city");
				ad.county = a.getString("county");
				ad.address = a.getString("address");
				m.addresses.add(ad);
			}
			JSONObject slots = j.getJSONObject("slots");
			for (int i = 0; slots != null && i < 6; i++) {
				if (slots.containsKey("" + (i + 1))) {
					m.slotPic[i] = slots.getString("" + (i + 1));
					m.slotId[i] = nextId++;
				}
			}
			JSONArray os = j.getJSONArray("orders");
			for (int i = 0; os != null && i < os.size(); i++) {
				JSONObject oj = os.getJSONObject(i);
				Order od = newOrder(m.user, "goods", oj.getString("vid"), oj.getString("mid"), oj.getIntValue("amount"));
				od.number = oj.getString("number");
				od.time = seconds(oj.getString("time"));
				od.paid = true;
			}
			members.put(m.user, m);
		}
	}

	private Order newOrder(String user, String kind, String vid, String mid, int amount) {
		Order o = new Order();
		o.oid = nextId++;
		o.user = user;
		o.kind = kind;
		o.vid = vid;
		o.mid = mid;
		o.amount = amount;
		String price = "goods".equals(kind) ? version(vid).getString("price") : seed.getString("activeprice");
		o.zprice = new BigDecimal(price).multiply(BigDecimal.valueOf(amount));
		o.time = now();
		o.number = "YP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time * 1000)) + o.oid;
		orders.add(o);
		return o;
	}

	/** The entry of list whose id is id, or null. */
	private static JSONObject byId(JSONArray list, String id) {
		for (Object o : list) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject version(String vid) {
		return byId(seed.getJSONArray("versions"), vid);
	}

	/** The model with that id (of that version when vid is not null), or null. */
	private JSONObject model(String vid, String mid) {
		for (Object v : seed.getJSONArray("versions")) {
			if (vid == null || ((JSONObject) v).getString("id").equals(vid)) {
				JSONObject m = byId(((JSONObject) v).getJSONArray("models"), mid);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	private JSONObject style(String id) {
		return byId(seed.getJSONArray("styles"), id);
	}

	private String subStyleName(String sid) {
		for (Object s : seed.getJSONArray("styles")) {
			JSONObject sub = byId(((JSONObject) s).getJSONArray("subs"), sid);
			if (sub != null) {
				return sub.getString("name");
			}
		}
		return "";
	}

	// ---- HTTP ----

	private void serveApi(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/App/Index/".length());
		JSONObject answer;
		int code = 200;
		try {
			answer = dispatch(name, Form.read(ex));
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = answer(0, "服务器错误: " + e);
		}
		if (answer == null) {
			code = 404;
			answer = answer(0, "未知接口 " + name);
		}
		send(ex, code, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void servePic(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/pics/".length());
		byte[] data;
		String type;
		synchronized (this) {
			data = uploads.get(file);
			type = uploadTypes.get(file);
		}
		if (data == null) {
			data = seedPic(file);
			type = "image/png";
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no picture " + file).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, data);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private synchronized byte[] seedPic(String file) {
		if (!seedPics.containsKey(file)) {
			seedPics.put(file, file.matches("[A-Za-z0-9_.-]+") ? resourceOrNull("pics/" + file) : null);
		}
		return seedPics.get(file);
	}

	private static byte[] resource(String path) {
		byte[] b = resourceOrNull(path);
		if (b == null) {
			throw new IllegalStateException("missing class path resource /shopservice/" + path);
		}
		return b;
	}

	private static byte[] resourceOrNull(String path) {
		try (InputStream in = ShopService.class.getResourceAsStream("/shopservice/" + path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	// ---- dispatch ----

	private final Map<String, BiFunction<Form, Member, JSONObject>> handlers = new HashMap<String, BiFunction<Form, Member, JSONObject>>();
	{
		handlers.put("gettoken", (f, m) -> gettoken(f));
		handlers.put("sendcode", (f, m) -> sendcode(f));
		handlers.put("register", (f, m) -> register(f, m));
		handlers.put("findpass", (f, m) -> findpass(f, m));
		handlers.put("login", (f, m) -> login(f, m));
		handlers.put("quit", (f, m) -> quit(m));
		handlers.put("activcode", (f, m) -> activcode(f, m));
		handlers.put("permiss", (f, m) -> permiss(f));
		handlers.put("checktime", (f, m) -> checktime(m));
		handlers.put("loginnum", (f, m) -> loginnum(m));
		handlers.put("secondnum", (f, m) -> secondnum(m));
		handlers.put("secondlist", (f, m) -> secondlist(f, m));
		handlers.put("nicname", (f, m) -> nicname(f, m));
		handlers.put("address", (f, m) -> address(m));
		handlers.put("addaddress", (f, m) -> addaddress(f, m));
		handlers.put("deladdress", (f, m) -> deladdress(f, m));
		handlers.put("deaddress", (f, m) -> deaddress(m));
		handlers.put("version", (f, m) -> version());
		handlers.put("model", (f, m) -> model(f));
		handlers.put("firststyle", (f, m) -> firststyle());
		handlers.put("secondstyle", (f, m) -> secondstyle(f));
		handlers.put("modelpaper", (f, m) -> modelpaper(f));
		handlers.put("stylepaper", (f, m) -> stylepaper(f));
		handlers.put("customlist", (f, m) -> customlist(f, m));
		handlers.put("custompic", (f, m) -> custompic(f, m));
		handlers.put("order", (f, m) -> order(f, m));
		handlers.put("wxaddorder", (f, m) -> addorder(f, m, true));
		handlers.put("aladdorder", (f, m) -> addorder(f, m, false));
		handlers.put("wxactive", (f, m) -> active(m, true));
		handlers.put("alactive", (f, m) -> active(m, false));
	}

	/** The answer to one request, or null for an unknown name. */
	private synchronized JSONObject dispatch(String name, Form f) {
		BiFunction<Form, Member, JSONObject> handler = handlers.get(name);
		if (handler == null) {
			return null;
		}
		JSONObject a;
		Member m = members.get(f.get("user"));
		if (!NO_TOKEN.contains(name) && f.get("token").isEmpty()) {
			a = answer(0, "token不能为空");
		} else if (SESSION.contains(name) && (m == null || m.logintime.isEmpty()
				|| !m.logintime.equals(f.get("logintime")))) {
			a = answer(3, "登录已失效，请重新登录");
		} else {
			a = handler.apply(f, m);
		}
		if (ALWAYS.containsKey(name)) {
			for (Map.Entry<String, Object> e : JSON.parseObject(ALWAYS.get(name)).entrySet()) {
				a.putIfAbsent(e.getKey(), e.getValue());
			}
		}
		return a;
	}

	// ---- handlers, one per name ----

	private JSONObject gettoken(Form f) {
		if (!f.get("appid").equals(seed.getString("appid")) || !f.get("appkey").equals(seed.getString("appkey"))) {
			return answer(0, "appid或appkey错误");
		}
		return answer(1, "成功").fluentPut("token", hex(16));
	}

	private JSONObject sendcode(Form f) {
		String mobile = f.get("mobile");
		if (mobile.isEmpty()) {
			return answer(0, "手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[ShopService SMS] to " + mobile + ": 您的验证码是 " + code);
		return answer(1, "验证码已发送");
	}

	private JSONObject register(Form f, Member m) {
		String user = f.get("user");
		String level = f.get("level");
		if (user.isEmpty() || f.get("pass").isEmpty()) {
			return answer(0, "手机号和密码不能为空");
		}
		if (!codeMatches(user, f.get("verifycode"))) {
			return answer(0, "验证码错误");
		}
		if (m != null) {
			return answer(0, "该手机号已注册");
		}
		if (!level.equals("1") && !level.equals("2")) {
			return answer(0, "会员类型错误");
		}
		if (level.equals("2") && !members.containsKey(f.get("referees"))) {
			return answer(0, "推荐人不存在");
		}
		m = new Member();
		m.user = user;
		m.pass = f.get("pass");
		m.level = Integer.parseInt(level);
		m.referee = level.equals("2") ? f.get("referees") : "";
		m.joined = now();
		m.read = m.referee.isEmpty();
		members.put(user, m);
		codes.remove(user);
		return answer(1, "注册成功");
	}

	private JSONObject findpass(Form f, Member m) {
		if (m == null) {
			return answer(0, "该手机号未注册");
		}
		if (!codeMatches(m.user, f.get("verifycode"))) {
			return answer(0, "验证码错误");
		}
		if (f.get("pass").isEmpty() || !f.get("pass").equals(f.get("pass1"))) {
			return answer(0, "两次输入的密码不一致");
		}
		m.pass = f.get("pass");
		codes.remove(m.user);
		return answer(1, "密码修改成功");
	}

	private JSONObject login(Form f, Member m) {
		if (m == null || !m.pass.equals(f.get("pass"))) {
			return answer(0, "用户名或密码错误");
		}
		if (!m.activated) {
			return answer(4, "账号未激活，请先激活");
		}
		m.lastLogin = Math.max(now(), m.lastLogin + 1);
		m.logintime = String.valueOf(m.lastLogin);
		return answer(m.level, "登录成功").fluentPut("logintime", m.logintime);
	}

	private JSONObject quit(Member m) {
		if (m == null) {
			return answer(0, "用户不存在");
		}
		m.logintime = "";
		return answer(1, "已退出登录");
	}

	private JSONObject activcode(Form f, Member m) {
		if (m == null) {
			return answer(0, "该手机号未注册");
		}
		if (m.activated) {
			return answer(0, "该账号已激活");
		}
		String code = f.get("code").toUpperCase();
		if (code.length() != 8 || !serviceCodes.remove(code)) {
			return answer(0, "服务码无效");
		}
		m.activated = true;
		return answer(1, "激活成功");
	}

	private JSONObject permiss(Form f) {
		String code = seed.getJSONObject("creditcodes").getString(f.get("id"));
		if (code == null || !code.equalsIgnoreCase(f.get("pcode"))) {
			return answer(0, "授权码错误");
		}
		return answer(1, "验证成功");
	}

	private JSONObject checktime(Member m) {
		if (m == null || !m.activated) {
			return answer(3, "服务已失效，请重新登录");
		}
		return answer(1, "服务有效");
	}

	private JSONObject loginnum(Member m) {
		if (m == null) {
			return answer(0, "用户不存在");
		}
		m.loginnum++;
		return answer(1, "成功");
	}

	private JSONObject secondnum(Member m) {
		List<Member> list = referred(m);
		int unread = 0;
		for (Member r : list) {
			unread += r.read ? 0 : 1;
		}
		return answer(1, "成功").fluentPut("membernum", list.size()).fluentPut("memberread", unread > 0 ? 1 : 0)
				.fluentPut("nicname", m.nicname);
	}

	private JSONObject secondlist(Form f, Member m) {
		List<Member> list = referred(m);
		JSONArray data = new JSONArray();
		int from = (page(f) - 1) * PAGE;
		for (int i = from; i < list.size() && i < from + PAGE; i++) {
			Member r = list.get(i);
			r.read = true;
			data.add(new JSONObject(true).fluentPut("name", r.nicname.isEmpty() ? r.user : r.nicname)
					.fluentPut("loginnum", r.loginnum).fluentPut("time", format("yyyy-MM-dd HH:mm", r.joined)));
		}
		return answer(1, "成功").fluentPut("data", data);
	}

	private JSONObject nicname(Form f, Member m) {
		if (f.get("nicname").isEmpty()) {
			return answer(0, "昵称不能为空");
		}
		m.nicname = f.get("nicname");
		return answer(1, "修改成功");
	}

	private JSONObject address(Member m) {
		JSONArray data = new JSONArray();
		for (Address a : m.addresses) {
			data.add(new JSONObject(true).fluentPut("aid", a.aid).fluentPut("defaulta", a.defaulta)
					.fluentPut("name", a.name).fluentPut("tel", a.tel).fluentPut("province", a.province)
					.fluentPut("city", a.city).fluentPut("county", a.county).fluentPut("address", a.address));
		}
		return answer(1, "成功").fluentPut("data", data);
	}

	private JSONObject addaddress(Form f, Member m) {
		if (f.get("name").isEmpty() || f.get("tel").isEmpty() || f.get("address").isEmpty()) {
			return answer(0, "请填写收货人、电话和地址");
		}
		Address a = findAddress(m, f.get("id"));
		if (a == null && !f.get("id").equals("0")) {
			return answer(0, "地址不存在");
		}
		if (a == null) {
			a = new Address();
			a.aid = nextId++;
			m.addresses.add(a);
		}
		a.name = f.get("name");
		a.tel = f.get("tel");
		a.province = f.get("province");
		a.city = f.get("city");
		a.county = f.get("county");
		a.address = f.get("address");
		a.defaulta = f.get("default").equals("1") ? 1 : 0;
		for (Address o : m.addresses) {
			if (a.defaulta == 1 && o != a) {
				o.defaulta = 0;
			}
		}
		return answer(1, "保存成功");
	}

	private JSONObject deladdress(Form f, Member m) {
		Address a = findAddress(m, f.get("id"));
		if (a == null) {
			return answer(0, "地址不存在");
		}
		m.addresses.remove(a);
		return answer(1, "删除成功");
	}

	private JSONObject deaddress(Member m) {
		JSONObject r = answer(1, "成功").fluentPut("service", seed.getString("service")).fluentPut("aid", 0)
				.fluentPut("address", "");
		for (Address a : m.addresses) {
			if (a.defaulta == 1) {
				r.fluentPut("aid", a.aid).fluentPut("address", a.province + a.city + a.county + a.address);
			}
		}
		return r;
	}

	private JSONObject version() {
		JSONArray data = new JSONArray();
		for (Object o : seed.getJSONArray("versions")) {
			JSONObject v = (JSONObject) o;
			data.add(new JSONObject(true).fluentPut("id", v.getString("id")).fluentPut("name", v.getString("name"))
					.fluentPut("price", v.getString("price")));
		}
		return answer(1, "成功").fluentPut("data", data);
	}

	private JSONObject model(Form f) {
		JSONObject v = version(f.get("id"));
		return answer(1, "成功").fluentPut("data", idNames(v == null ? null : v.getJSONArray("models")));
	}

	private JSONObject firststyle() {
		return answer(1, "成功").fluentPut("data", idNames(seed.getJSONArray("styles")));
	}

	private JSONObject secondstyle(Form f) {
		JSONObject s = style(f.get("id"));
		return answer(1, "成功").fluentPut("data", idNames(s == null ? null : s.getJSONArray("subs")));
	}

	private JSONObject modelpaper(Form f) {
		return answer(1, "成功").fluentPut("data", papers("mid", f.get("mid"), pics(f)));
	}

	private JSONObject stylepaper(Form f) {
		return answer(1, "成功").fluentPut("data", papers("sid", f.get("id"), pics(f)));
	}

	private JSONObject customlist(Form f, Member m) {
		JSONArray data = new JSONArray();
		for (int i = 0; i < 6; i++) {
			boolean filled = m.slotPic[i] != null;
			data.add(new JSONObject(true).fluentPut("pic1", filled ? pics(f) + m.slotPic[i] : "")
					.fluentPut("picid1", filled ? m.slotId[i] : 0).fluentPut("number1", filled ? 1 : 0));
		}
		return answer(1, "成功").fluentPut("data", data);
	}

	private JSONObject custompic(Form f, Member m) {
		String number = f.get("number");
		String slot = number.startsWith(m.user) ? number.substring(m.user.length()) : "";
		byte[] pic = f.files.get("pic");
		if (!slot.matches("[1-6]")) {
			return answer(0, "样板编号错误");
		}
		if (pic == null || pic.length == 0) {
			return answer(0, "请选择图片");
		}
		int i = Integer.parseInt(slot) - 1;
		if (m.slotPic[i] != null) {
			uploads.remove(m.slotPic[i]);
			uploadTypes.remove(m.slotPic[i]);
		}
		String fileName = str(f.fileNames.get("pic")).toLowerCase();
		String ext = fileName.matches(".*\\.[a-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "png";
		String type = str(f.fileTypes.get("pic"));
		m.slotId[i] = nextId++;
		m.slotPic[i] = "u" + m.slotId[i] + "." + ext;
		uploads.put(m.slotPic[i], pic);
		uploadTypes.put(m.slotPic[i], type.startsWith("image/") ? type : "image/" + (ext.equals("jpg") ? "jpeg" : ext));
		return answer(1, "上传成功");
	}

	private JSONObject order(Form f, Member m) {
		long from = f.get("stime").matches("\\d{1,12}") ? Long.parseLong(f.get("stime")) : Long.MIN_VALUE;
		// etime is the chosen end day's midnight: that whole day is in the range
		long to = f.get("etime").matches("\\d{1,12}") ? Long.parseLong(f.get("etime")) + 86400 : Long.MAX_VALUE;
		int total = 0;
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.user.equals(m.user) && o.paid && o.kind.equals("goods")) {
				total += o.amount;
				if (o.time >= from && o.time < to) {
					list.add(o);
				}
			}
		}
		Collections.reverse(list);
		list.sort(Comparator.comparingLong((Order o) -> o.time).reversed());
		JSONArray data = new JSONArray();
		int start = (page(f) - 1) * PAGE;
		for (int i = start; i < list.size() && i < start + PAGE; i++) {
			Order o = list.get(i);
			data.add(new JSONObject(true).fluentPut("oid", o.oid).fluentPut("number", o.number)
					.fluentPut("version", version(o.vid).getString("name"))
					.fluentPut("mdoel", model(o.vid, o.mid).getString("name")).fluentPut("amount", o.amount)
					.fluentPut("zprice", money(o.zprice)).fluentPut("monthtime", format("MM月", o.time))
					.fluentPut("daytime", format("dd", o.time)).fluentPut("wtime", format("HH:mm", o.time)));
		}
		return answer(1, "成功").fluentPut("amount", total).fluentPut("data", data);
	}

	private JSONObject addorder(Form f, Member m, boolean wx) {
		JSONObject v = version(f.get("vid"));
		if (v == null) {
			return answer(0, "请选择版本");
		}
		if (model(f.get("vid"), f.get("mid")) == null) {
			return answer(0, "请选择型号");
		}
		if (findAddress(m, f.get("aid")) == null) {
			return answer(0, "请选择收货地址");
		}
		int amount = f.get("amount").matches("\\d{1,6}") ? Integer.parseInt(f.get("amount")) : 0;
		if (amount <= 0) {
			return answer(0, "订购数量不正确");
		}
		BigDecimal zprice;
		try {
			zprice = new BigDecimal(f.get("zprice").replace(',', '.'));
		} catch (NumberFormatException e) {
			return answer(0, "订单金额不正确");
		}
		if (new BigDecimal(v.getString("price")).multiply(BigDecimal.valueOf(amount)).compareTo(zprice) != 0) {
			return answer(0, "订单金额不正确");
		}
		return pay(newOrder(m.user, "goods", f.get("vid"), f.get("mid"), amount), wx);
	}

	private JSONObject active(Member m, boolean wx) {
		if (m == null) {
			return answer(0, "该手机号未注册");
		}
		if (m.activated) {
			return answer(0, "该账号已激活");
		}
		return pay(newOrder(m.user, "active", null, null, 1), wx);
	}

	// ---- helpers ----

	/** The payment answer for an unpaid order: WeChat's pay request fields, or Alipay's order string. */
	private JSONObject pay(Order o, boolean wx) {
		JSONObject a = answer(1, "下单成功，请支付");
		String subject = o.kind.equals("goods") ? version(o.vid).getString("name") + "/" + model(o.vid, o.mid).getString("name")
				+ "*" + o.amount : "账号激活";
		if (wx) {
			String prepay = "wx" + format("yyyyMMddHHmmss", now()) + hex(8);
			String nonce = hex(16);
			String stamp = String.valueOf(now());
			String signed = "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + seed.getString("wxpartnerid")
					+ "&prepayid=" + prepay + "&timestamp=" + stamp + "&key=" + seed.getString("appkey");
			return a.fluentPut("partnerid", seed.getString("wxpartnerid")).fluentPut("prepayid", prepay)
					.fluentPut("noncestr", nonce).fluentPut("timestamp", stamp).fluentPut("package", "Sign=WXPay")
					.fluentPut("sign", md5(signed).toUpperCase());
		}
		String biz = new JSONObject(true).fluentPut("out_trade_no", o.number).fluentPut("total_amount", money(o.zprice))
				.fluentPut("subject", subject).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
		// Alipay treats sign_type=RSA2 as an RSA signature with SHA-256 made with the merchant's
		// private key. This stub puts an MD5 hex digest of the unsigned string in sign instead,
		// and it signs no key.
		String s = "app_id=" + seed.getString("appid") + "&biz_content=" + enc(biz)
				+ "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
				+ enc(format("yyyy-MM-dd HH:mm:ss", now())) + "&version=1.0";
		return a.fluentPut("string", s + "&sign=" + md5(s));
	}

	private JSONArray papers(String key, String id, String pics) {
		JSONArray data = new JSONArray();
		for (Object o : seed.getJSONArray("papers")) {
			JSONObject p = (JSONObject) o;
			if (p.getString(key).equals(id)) {
				byte[] pic = seedPic(p.getString("pic"));
				JSONObject d = new JSONObject(true);
				if (key.equals("mid")) {
					d.put("sname", subStyleName(p.getString("sid")));
				} else {
					JSONObject mo = model(null, p.getString("mid"));
					d.put("mname", mo == null ? "" : mo.getString("name"));
				}
				data.add(d.fluentPut("photo", pics + p.getString("pic")).fluentPut("photosize", pic == null ? 0 : pic.length)
						.fluentPut("vrlink", str(p.getString("vrlink"))));
			}
		}
		return data;
	}

	/** Where the pictures are, as the request reached this service. */
	private static String pics(Form f) {
		return "http://" + f.host + "/pics/";
	}

	private static JSONArray idNames(JSONArray list) {
		JSONArray data = new JSONArray();
		for (int i = 0; list != null && i < list.size(); i++) {
			data.add(new JSONObject(true).fluentPut("id", list.getJSONObject(i).getString("id"))
					.fluentPut("name", list.getJSONObject(i).getString("name")));
		}
		return data;
	}

	/** Members who gave m as referrer, newest first. */
	private List<Member> referred(Member m) {
		List<Member> list = new ArrayList<Member>();
		for (Member r : members.values()) {
			if (r.referee.equals(m.user)) {
				list.add(r);
			}
		}
		Collections.reverse(list);
		list.sort(Comparator.comparingLong((Member r) -> r.joined).reversed());
		return list;
	}

	private static Address findAddress(Member m, String id) {
		for (Address a : m.addresses) {
			if (String.valueOf(a.aid).equals(id)) {
				return a;
			}
		}
		return null;
	}

	private boolean codeMatches(String mobile, String code) {
		return !code.isEmpty() && code.equals(codes.get(mobile));
	}

	private static int page(Form f) {
		return f.get("p").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(f.get("p"))) : 1;
	}

	private static JSONObject answer(int status, String msg) {
		return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	private static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalStateException("bad seed time " + time, e);
		}
	}
}
