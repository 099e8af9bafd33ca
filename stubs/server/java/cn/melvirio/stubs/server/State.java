/*
 * Stand-in for the driver web service (driver_appws.asmx): the data it keeps (seeded from seed.json)
 * and the work behind each method. Every method takes the form parameters and answers
 * {"code":200,"message":"...","data":...}; a refusal answers another code with the reason in message.
 */
package cn.melvirio.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class State {
	static final String IMG = "http://api.example/img/";
	static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] ORDER_TIMES = {"jd_time", "jh_time", "sd_time", "qs_time", "wc_time"}; // reached at status 2..6

	/** A refusal: the reply carries code and message. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	private final File seedFile;
	private final SecureRandom rnd = new SecureRandom();
	List<JSONObject> drivers, shippers, vtypes, orders, flows, banks, cards, evals, messages, fbTypes, guides, fees, banners, notices;
	List<JSONObject> feedbacks = new ArrayList<>();
	JSONObject appInfo, version;
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, JSONObject> placeholders = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();      // mobile -> last verification code
	final Set<String> readMessages = new HashSet<>();       // driverId:messageId
	private int nextId;

	State(File seedFile) {
		this.seedFile = seedFile;
		reset();
	}

	synchronized void reset() {
		JSONObject s;
		try {
			s = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed " + seedFile, e);
		}
		drivers = list(s, "drivers"); shippers = list(s, "shippers"); vtypes = list(s, "vtypes"); orders = list(s, "orders");
		flows = list(s, "flows"); banks = list(s, "banks"); cards = list(s, "bankcards"); evals = list(s, "evaluations");
		messages = list(s, "messages"); fbTypes = list(s, "feedback_types"); guides = list(s, "guides"); fees = list(s, "fees");
		banners = list(s, "banners"); notices = list(s, "notices");
		appInfo = s.getJSONObject("app_info"); version = s.getJSONObject("version");
		feedbacks.clear(); uploads.clear(); codes.clear(); readMessages.clear(); placeholders.clear();
		for (JSONObject i : list(s, "images")) placeholders.put(i.getString("name"), i);
		// seed times are relative to now
		for (JSONObject d : drivers) d.put("reg_time", ago(d.remove("reg_days_ago"), 24));
		for (JSONObject o : orders) {
			long h = o.getLongValue("hours_ago");
			LocalDateTime xd = LocalDateTime.now().minusHours(h);
			o.put("xd_time", xd.format(TF));
			o.put("pv_time", xd.plusHours(o.getLongValue("pv_hours")).format(TF));
			for (int st = 2; st <= o.getIntValue("status"); st++) o.put(ORDER_TIMES[st - 2], xd.plusMinutes(h * 60 * (st - 1) / 6).format(TF));
			o.put("accept_status", o.getIntValue("status") >= 2 ? 1 : 0);
			o.put("_eval_imgs", o.containsKey("evaluate_imgs") ? o.remove("evaluate_imgs") : new JSONArray());
			o.put("_refused", new JSONArray());
			o.remove("hours_ago"); o.remove("pv_hours");
		}
		for (JSONObject f : flows) f.put("o_time", ago(f.remove("hours_ago"), 1));
		for (JSONObject c : cards) c.put("add_time", ago(c.remove("hours_ago"), 1));
		for (JSONObject e : evals) e.put("add_time", ago(e.remove("hours_ago"), 1));
		for (JSONObject m : messages) m.put("add_time", ago(m.remove("hours_ago"), 1));
		for (JSONObject b : banners) b.put("add_time", ago(b.remove("hours_ago"), 1));
		for (JSONObject n : notices) n.put("o_tiem", ago(n.remove("hours_ago"), 1));
		nextId = 5000;
	}

	private static List<JSONObject> list(JSONObject s, String key) {
		JSONArray a = s.getJSONArray(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static String ago(Object n, int hoursPerUnit) {
		return LocalDateTime.now().minusHours(Long.parseLong(String.valueOf(n)) * hoursPerUnit).format(TF);
	}

	static String now() { return LocalDateTime.now().format(TF); }

	// ---------- replies and parameters ----------

	static JSONObject reply(int code, String msg, Object data) {
		JSONObject r = new JSONObject(true);
		r.put("code", code);
		r.put("message", msg);
		r.put("data", data);
		return r;
	}

	static JSONObject ok(String msg, Object data) { return reply(200, msg, data); }

	static JSONArray arr(Object... items) {
		JSONArray a = new JSONArray();
		for (Object i : items) a.add(i);
		return a;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static String need(Map<String, String> p, String key, String msg) {
		String v = opt(p, key);
		if (v.isEmpty()) throw new Fail(400, msg);
		return v;
	}

	static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(opt(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page of a list (page_index from 1, page_size); an empty page is refused with code 201. */
	static JSONObject page(List<JSONObject> all, Map<String, String> p, int defSize, String emptyMsg) {
		int index = Math.max(1, num(p, "page_index", 1)), size = Math.max(1, num(p, "page_size", defSize));
		int from = (index - 1) * size;
		if (from >= all.size()) throw new Fail(201, index > 1 ? "没有更多了" : emptyMsg);
		return ok("获取成功", new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
	}

	private static <T> T find(List<T> l, Predicate<T> p) {
		for (T t : l) if (p.test(t)) return t;
		return null;
	}

	private static List<JSONObject> filter(List<JSONObject> l, Predicate<JSONObject> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	/** The driver named by driver_id. */
	JSONObject driver(Map<String, String> p) {
		String id = opt(p, "driver_id");
		JSONObject d = find(drivers, x -> x.getString("id").equals(id));
		if (d == null) throw new Fail(401, "用户不存在");
		return d;
	}

	JSONObject byMobile(String mobile) { return find(drivers, x -> mobile.equals(x.getString("mobile"))); }

	static String mobile(Map<String, String> p) {
		String m = need(p, "mobile", "请输入手机号");
		if (!m.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
		return m;
	}

	// ---------- images ----------

	/** Stores one Base64 image (Android Base64, line breaks allowed) and gives its URL. */
	String saveImage(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) throw new Fail(400, "图片数据无效");
		String id = "u" + (++nextId);
		uploads.put(id, bytes);
		return IMG + id + ".png";
	}

	/** Comma-joined Base64 images, as the app joins them. */
	JSONArray saveImages(String csv) {
		JSONArray urls = new JSONArray();
		for (String s : csv.split(",")) if (!s.trim().isEmpty()) urls.add(saveImage(s));
		return urls;
	}

	static JSONArray imgList(JSONArray urls) {
		JSONArray a = new JSONArray();
		for (Object u : urls) a.add(obj("thumb_path", u, "original_path", u));
		return a;
	}

	// ---------- drivers ----------

	double balance(JSONObject d) {
		double b = 0;
		for (JSONObject f : flows)
			if (f.getString("driver_id").equals(d.getString("id"))) b += ("提现".equals(f.getString("o_type")) ? -1 : 1) * f.getDoubleValue("amount");
		return b;
	}

	JSONObject driverJson(JSONObject d) {
		JSONObject o = obj("id", d.getString("id"), "user_name", d.get("mobile"), "mobile", d.get("mobile"));
		for (String k : new String[] {"nick_name", "sex", "avater", "area", "address", "evaluate_level", "status", "online_status",
				"is_verify", "hx_username", "hx_password", "reg_time", "lat", "lng"})
			o.put(k, d.getString(k) == null ? "" : d.getString(k));
		o.put("driver_status", d.getString("status"));
		o.put("amount", String.format("%.2f", balance(d)));
		o.put("reg_ip", "127.0.0.1");
		o.put("device_id", "");
		return o;
	}

	JSONObject verifyCode(Map<String, String> p) {
		String m = mobile(p);
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(m, code);
		System.out.println("[server] verify code for " + m + ": " + code);
		return ok("验证码已发送", arr(obj("mobile", m, "code", code)));
	}

	JSONObject vehicleTypes(Map<String, String> p) { return ok("获取成功", new JSONArray(new ArrayList<>(vtypes))); }

	JSONObject regist(Map<String, String> p) {
		String m = mobile(p);
		String pwd = need(p, "password", "请输入密码");
		String car = need(p, "car_num", "车牌号不能为空");
		if (byMobile(m) != null) throw new Fail(400, "该手机号已注册");
		JSONObject vt = find(vtypes, t -> t.getString("id").equals(opt(p, "vt_id")));
		if (vt == null) throw new Fail(400, "请选择车辆类型");
		JSONArray imgs = saveImages(need(p, "imgBase64Str", "请上传照片"));
		int id = ++nextId;
		JSONObject d = obj("id", id, "mobile", m, "password", pwd, "nick_name", "司机" + m.substring(7), "sex", "男", "avater", "",
				"area", "", "address", "", "evaluate_level", "0", "status", "1", "online_status", "0", "is_verify", "0",
				"hx_username", "driver" + id, "hx_password", Long.toHexString(rnd.nextLong()).substring(0, 8), "reg_time", now(),
				"lat", "", "lng", "", "car_num", car, "vt_id", vt.getString("id"), "car_imgs", imgs);
		for (String k : new String[] {"length", "width", "height", "weight", "volume"}) d.put(k, opt(p, k).isEmpty() ? vt.getString(k) : opt(p, k));
		drivers.add(d);
		return ok("注册成功", new JSONArray());
	}

	JSONObject login(Map<String, String> p) {
		String m = need(p, "mobile", "请输入手机号"), pwd = need(p, "password", "请输入密码");
		JSONObject d = byMobile(m);
		if (d == null) throw new Fail(201, "用户不存在");
		if (!pwd.equalsIgnoreCase(d.getString("password"))) throw new Fail(202, "密码错误");
		d.put("online_status", "1");
		return ok("登录成功", arr(driverJson(d)));
	}

	JSONObject exit(Map<String, String> p) {
		driver(p).put("online_status", "0");
		return ok("退出成功", new JSONArray());
	}

	JSONObject findPwd(Map<String, String> p) {
		JSONObject d = byMobile(mobile(p));
		if (d == null) throw new Fail(201, "用户不存在");
		d.put("password", need(p, "new_password", "请设置密码"));
		return ok("密码重置成功，请重新登录", new JSONArray());
	}

	JSONObject driverInfo(Map<String, String> p) { return ok("获取成功", arr(driverJson(driver(p)))); }

	JSONObject vehicleInfo(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONObject vt = find(vtypes, t -> t.getString("id").equals(d.getString("vt_id")));
		JSONObject v = obj("id", d.getString("id"), "driver_id", d.getString("id"), "car_num", d.get("car_num"),
				"vt_id", d.get("vt_id"), "vt_name", vt == null ? "" : vt.get("title"));
		for (String k : new String[] {"length", "width", "height", "weight", "volume"})
			v.put(k, d.containsKey(k) ? d.get(k) : vt == null ? "" : vt.get(k));
		v.put("img_guid", imgList(d.getJSONArray("car_imgs")));
		return ok("获取成功", arr(v));
	}

	JSONObject doVerify(Map<String, String> p) {
		JSONObject d = driver(p);
		String name = need(p, "id_name", "请填写姓名"), number = need(p, "id_number", "请填写身份证号");
		if (!number.matches("\\d{17}[\\dXx]")) throw new Fail(400, "身份证号格式不正确");
		String a = need(p, "id_face_img", "请上传身份证正面照"), b = need(p, "d_face_img", "请上传驾驶证照片"), c = need(p, "r_face_img", "请上传行驶证照片");
		d.put("id_name", name);
		d.put("id_number", number.toUpperCase());
		d.put("id_face_img", saveImage(a));
		d.put("d_face_img", saveImage(b));
		d.put("r_face_img", saveImage(c));
		d.put("is_verify", "1");
		return ok("实名认证成功", new JSONArray());
	}

	JSONObject modifyInfo(Map<String, String> p) {
		JSONObject d = driver(p);
		String av = opt(p, "avater"), nick = opt(p, "nick_name"), sex = opt(p, "sex");
		if (av.isEmpty() && nick.isEmpty() && sex.isEmpty()) throw new Fail(400, "没有需要修改的信息");
		if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) throw new Fail(400, "性别只能是男或女");
		if (!av.isEmpty()) d.put("avater", saveImage(av));
		if (!nick.isEmpty()) d.put("nick_name", nick);
		if (!sex.isEmpty()) d.put("sex", sex);
		return ok("修改成功", new JSONArray());
	}

	JSONObject areaModify(Map<String, String> p) {
		JSONObject d = driver(p);
		d.put("area", need(p, "area", "请输入区域"));
		return ok("修改成功", new JSONArray());
	}

	JSONObject modifyMobile(Map<String, String> p) {
		JSONObject d = driver(p);
		String m = mobile(p);
		JSONObject other = byMobile(m);
		if (other != null && other != d) throw new Fail(400, "该手机号已被使用");
		d.put("mobile", m);
		return ok("手机号修改成功", new JSONArray());
	}

	JSONObject modifyPwd(Map<String, String> p) {
		JSONObject d = driver(p);
		if (!need(p, "password", "请填写原密码").equalsIgnoreCase(d.getString("password"))) throw new Fail(400, "原密码错误");
		d.put("password", need(p, "new_password", "请填写新密码"));
		return ok("密码修改成功", new JSONArray());
	}

	JSONObject appInfo(Map<String, String> p) { return ok("获取成功", arr(appInfo)); }

	JSONObject appVersion(Map<String, String> p) { return ok("获取成功", arr(version)); }

	// ---------- orders ----------
	// status: 1 待接单, 2 已接单, 3 已接货, 4 已送达, 5 已签收, 6 已完成 (evaluated). driver_id 0 = in the grab pool.

	JSONObject order(Map<String, String> p) {
		String id = opt(p, "order_id");
		JSONObject o = find(orders, x -> x.getString("id").equals(id));
		if (o == null) throw new Fail(404, "订单不存在");
		return o;
	}

	static boolean holds(JSONObject d, JSONObject o) { return o.getString("driver_id").equals(d.getString("id")); }

	static boolean inPool(JSONObject o) { return o.getIntValue("driver_id") == 0 && o.getIntValue("status") == 1; }

	/** The order named by order_id, held by the driver and in the given status. */
	JSONObject held(Map<String, String> p, int status, String wrongStatus) {
		JSONObject d = driver(p), o = order(p);
		if (!holds(d, o)) throw new Fail(403, "无权操作此订单");
		if (o.getIntValue("status") != status) throw new Fail(400, wrongStatus);
		return o;
	}

	JSONObject orderJson(JSONObject o) {
		JSONObject r = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
		JSONObject u = find(shippers, s -> s.getString("id").equals(o.getString("user_id")));
		r.put("user_info", u == null ? new JSONObject() : u.clone());
		return r;
	}

	private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.getString("xd_time")).reversed();

	private JSONObject orderPage(List<JSONObject> l, Map<String, String> p, String emptyMsg) {
		return page(l.stream().map(this::orderJson).collect(Collectors.toList()), p, 10, emptyMsg);
	}

	/** The driver's current task first: in transit (3, 2), then new (1), then waiting for sign / evaluation (4, 5). */
	JSONObject orderTask(Map<String, String> p) {
		JSONObject d = driver(p);
		String prio = "32145";
		List<JSONObject> l = filter(orders, o -> holds(d, o) && o.getIntValue("status") <= 5);
		l.sort(Comparator.comparing((JSONObject o) -> prio.indexOf(o.getString("status"))).thenComparing(NEWEST));
		return orderPage(l, p, "暂无任务");
	}

	JSONObject orderList(Map<String, String> p) {
		JSONObject d = driver(p);
		String st = opt(p, "status");
		List<JSONObject> l = filter(orders, o -> holds(d, o) && (st.isEmpty() || o.getString("status").equals(st)));
		l.sort(NEWEST);
		return orderPage(l, p, "暂无订单");
	}

	JSONObject grabList(Map<String, String> p) {
		JSONObject d = driver(p);
		List<JSONObject> l = filter(orders, o -> inPool(o) && !o.getJSONArray("_refused").contains(d.getString("id")));
		l.sort(NEWEST);
		return orderPage(l, p, "暂无可抢订单");
	}

	JSONObject orderInfo(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		if (!holds(d, o) && !inPool(o)) throw new Fail(403, "无权查看此订单");
		JSONObject r = orderJson(o);
		if (o.getIntValue("status") == 6) {
			r.put("evaluate_level", o.getString("evaluate_level"));
			r.put("evaluate_imgs", imgList(o.getJSONArray("_eval_imgs")));
		}
		return ok("获取成功", arr(r));
	}

	JSONObject accept(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		if (!"1".equals(d.getString("is_verify"))) throw new Fail(403, "请先完成实名认证");
		if (o.getIntValue("status") != 1) throw new Fail(400, "订单已被接单");
		if (!inPool(o) && !holds(d, o)) throw new Fail(403, "订单已派给其他司机");
		o.put("driver_id", d.getIntValue("id"));
		o.put("status", 2);
		o.put("accept_status", 1);
		o.put("jd_time", now());
		return ok("接单成功", new JSONArray());
	}

	JSONObject acceptCargo(Map<String, String> p) {
		JSONObject o = held(p, 2, "订单不是已接单状态，不能确认接货");
		o.put("status", 3);
		o.put("jh_time", now());
		return ok("确认接货成功", new JSONArray());
	}

	JSONObject delivery(Map<String, String> p) {
		JSONObject o = held(p, 3, "订单不是已接货状态，不能确认送达");
		o.put("status", 4);
		o.put("sd_time", now());
		if (o.getDoubleValue("total_distance") == 0) o.put("total_distance", o.get("estimated_total_distance"));
		return ok("确认送达成功", new JSONArray());
	}

	JSONObject evaluate(Map<String, String> p) {
		JSONObject o = held(p, 5, "订单未签收，不能评价");
		String content = need(p, "content", "请输入评价内容");
		o.put("_eval_imgs", saveImages(opt(p, "base64Str")));
		o.put("evaluate_content", content);
		o.put("evaluate_level", opt(p, "level"));
		o.put("status", 6);
		o.put("wc_time", now());
		return ok("评价成功", new JSONArray());
	}

	/** Refusing a held new order returns it to the pool; refusing a pool order hides it from this driver's pool. */
	JSONObject refuse(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		String why = need(p, "content", "请输入理由");
		if (o.getIntValue("status") != 1) throw new Fail(400, "订单已接单，不能拒单");
		if (holds(d, o)) {
			o.put("driver_id", 0);
			o.put("refuse_status", 1);
			o.put("_refuse_reason", why);
			return ok("拒单成功，订单已退回抢单池", new JSONArray());
		}
		if (!inPool(o)) throw new Fail(403, "无权操作此订单");
		o.getJSONArray("_refused").add(d.getString("id"));
		o.put("_refuse_reason", why);
		return ok("拒单成功", new JSONArray());
	}

	JSONObject dispatch(Map<String, String> p) {
		JSONObject o = held(p, 2, "只有已接单的订单可以申请调度");
		String why = need(p, "content", "请输入理由");
		if (o.getIntValue("dispatch_status") == 1) throw new Fail(400, "已申请过调度，请等待处理");
		o.put("dispatch_status", 1);
		o.put("_dispatch_reason", why);
		return ok("调度申请已提交", new JSONArray());
	}

	/** Duty state: 1 上班, 2 工作中 (carrying an order), 4 下班; login and Get04DriverInfo report it as status. */
	JSONObject updateStatus(Map<String, String> p) {
		JSONObject d = driver(p);
		String v = need(p, "status_val", "状态不能为空");
		if (!v.matches("[1-4]")) throw new Fail(400, "状态值无效");
		d.put("status", v);
		return ok("状态更新成功", new JSONArray());
	}

	JSONObject orderPrint(Map<String, String> p) {
		JSONObject d = driver(p), o = order(p);
		if (!holds(d, o)) throw new Fail(403, "无权打印此订单");
		String[] pay = {"", "现付", "到付", "月结", "线上支付"};
		int pc = o.getIntValue("order_poclear");
		JSONObject info = obj("no", o.get("no"), "freight_cost", o.getString("freight_cost"), "begin_name", o.get("begin_name"),
				"begin_mobile", o.get("begin_mobile"), "begin_address", o.get("address_z"), "end_name", o.get("end_name"),
				"end_mobile", o.get("end_mobile"), "end_address", o.get("address_x"), "msg_driver", o.get("msg_driver"),
				"cargo_name", o.get("cargo_name"), "cargo_weight", o.getString("cargo_weight"), "cargo_volume", o.getString("cargo_volume"),
				"cargo_length", o.getString("cargo_length"), "total_cost", o.getString("total_cost"), "poclear", pc < pay.length ? pay[pc] : "");
		JSONArray services = new JSONArray();
		for (Object s : o.getJSONArray("order_addedService")) {
			JSONObject so = (JSONObject) s;
			services.add(obj("type_name", so.get("type_name"), "total_cost", so.getString("total_cost")));
		}
		return ok("获取成功", obj("order", info, "servicer", services));
	}

	// ---------- money ----------

	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");

	static LocalDate date(String s, LocalDate def) {
		Matcher m = DATE.matcher(s);
		try {
			return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : def;
		} catch (java.time.DateTimeException e) {
			throw new Fail(400, "日期格式不正确");
		}
	}

	List<JSONObject> flowsOf(JSONObject d) { return filter(flows, f -> f.getString("driver_id").equals(d.getString("id"))); }

	/** Flows of one type (收款 / 提现, all when o_type is empty) between start_date and end_date (yyyy年MM月dd日 or yyyy-MM-dd, inclusive). */
	JSONObject flowList(Map<String, String> p) {
		JSONObject d = driver(p);
		String type = opt(p, "o_type");
		LocalDate from = date(opt(p, "start_date"), LocalDate.MIN), to = date(opt(p, "end_date"), LocalDate.MAX);
		List<JSONObject> l = filter(flowsOf(d), f -> {
			LocalDate day = LocalDate.parse(f.getString("o_time").substring(0, 10));
			return (type.isEmpty() || type.equals(f.getString("o_type"))) && !day.isBefore(from) && !day.isAfter(to);
		});
		l.sort(Comparator.comparing((JSONObject f) -> f.getString("o_time")).reversed());
		List<JSONObject> out = l.stream().map(f -> obj("id", f.get("id"), "o_time", f.get("o_time"), "o_type", f.get("o_type"),
				"amount", String.format("%.2f", f.getDoubleValue("amount")), "o_description", f.get("o_description"),
				"order_id", f.getString("order_id"))).collect(Collectors.toList());
		return page(out, p, 20, "暂无明细");
	}

	JSONObject flowInfo(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONObject f = find(flowsOf(d), x -> x.getString("id").equals(opt(p, "f_id")));
		if (f == null) throw new Fail(404, "明细不存在");
		JSONObject o = find(orders, x -> x.getString("id").equals(f.getString("order_id")));
		JSONObject r = obj("id", f.get("id"), "o_time", f.get("o_time"), "o_type", f.get("o_type"),
				"amount", String.format("%.2f", f.getDoubleValue("amount")), "o_description", f.get("o_description"));
		String[][] keys = {{"order_no", "no"}, {"order_address_z", "address_z"}, {"order_address_x", "address_x"},
				{"order_cargo_name", "cargo_name"}, {"order_cargo_count", "cargo_count"}, {"order_cargo_weight", "cargo_weight"},
				{"order_cargo_volume", "cargo_volume"}, {"order_cargo_length", "cargo_length"}, {"order_total_cost", "total_cost"}};
		for (String[] k : keys) r.put(k[0], o == null ? "" : o.getString(k[1]));
		r.put("order_addedService", o == null ? new JSONArray() : o.getJSONArray("order_addedService"));
		return ok("获取成功", arr(r));
	}

	/** Income (收款) today / this month / this quarter / this year / ever, and the balance, from the driver's flows. */
	JSONObject flowSums(Map<String, String> p) {
		JSONObject d = driver(p);
		LocalDate today = LocalDate.now();
		LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
		double day = 0, month = 0, season = 0, year = 0, total = 0;
		for (JSONObject f : flowsOf(d)) {
			if (!"收款".equals(f.getString("o_type"))) continue;
			LocalDate t = LocalDate.parse(f.getString("o_time").substring(0, 10));
			double a = f.getDoubleValue("amount");
			total += a;
			if (t.getYear() != today.getYear() || t.isAfter(today)) continue;
			year += a;
			if (!t.isBefore(quarter)) season += a;
			if (t.getMonthValue() == today.getMonthValue()) month += a;
			if (t.equals(today)) day += a;
		}
		return ok("获取成功", arr(obj("today_amount", String.format("%.2f", day), "month_amount", String.format("%.2f", month),
				"season_amount", String.format("%.2f", season / 10000), "year_amount", String.format("%.2f", year / 10000),
				"total_amount", String.format("%.2f", total / 10000), "account_blance", String.format("%.2f", balance(d)))));
	}

	JSONObject bankList(Map<String, String> p) { return ok("获取成功", new JSONArray(new ArrayList<>(banks))); }

	JSONObject cardList(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONArray out = new JSONArray();
		for (JSONObject c : filter(cards, c -> c.getString("driver_id").equals(d.getString("id")))) {
			JSONObject b = find(banks, x -> x.getString("id").equals(c.getString("bankinfo_id")));
			JSONObject r = obj("id", c.get("id"), "name", c.get("name"), "no", c.get("no"), "add_time", c.get("add_time"),
					"bankinfo_id", c.get("bankinfo_id"), "bankinfo_name", b.get("name"), "is_default", c.get("is_default"));
			r.put("bankinfo", obj("id", b.get("id"), "name", b.get("name"), "img_path", b.get("img"), "type_id", b.get("type"),
					"group_id", "1", "kf_phone", b.get("kf_phone"), "website", b.get("website")));
			out.add(r);
		}
		if (out.isEmpty()) throw new Fail(201, "暂无银行卡");
		return ok("获取成功", out);
	}

	JSONObject cardAdd(Map<String, String> p) {
		JSONObject d = driver(p);
		String name = need(p, "name", "请输入姓名"), no = need(p, "no", "请输入卡号").replace(" ", "");
		if (!no.matches("\\d{16,19}")) throw new Fail(400, "请输入正确的卡号");
		JSONObject b = find(banks, x -> x.getString("id").equals(opt(p, "bankinfo_id")));
		if (b == null) throw new Fail(400, "请选择银行");
		List<JSONObject> mine = filter(cards, c -> c.getString("driver_id").equals(d.getString("id")));
		if (find(mine, c -> c.getString("no").equals(no)) != null) throw new Fail(400, "该银行卡已绑定");
		String def = opt(p, "is_default").isEmpty() ? "否" : opt(p, "is_default");
		if ("是".equals(def)) for (JSONObject c : mine) c.put("is_default", "否");
		cards.add(obj("id", String.valueOf(++nextId), "driver_id", d.getIntValue("id"), "name", name, "no", no,
				"bankinfo_id", b.getString("id"), "is_default", def, "add_time", now()));
		return ok("添加成功", new JSONArray());
	}

	JSONObject cardDel(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONObject c = find(cards, x -> x.getString("id").equals(opt(p, "bi_id")) && x.getString("driver_id").equals(d.getString("id")));
		if (c == null) throw new Fail(404, "银行卡不存在");
		cards.remove(c);
		return ok("删除成功", new JSONArray());
	}

	// ---------- evaluations, messages, help ----------

	JSONArray userInfo(String userId) {
		JSONObject u = find(shippers, s -> s.getString("id").equals(userId));
		return u == null ? new JSONArray() : arr(obj("avatar", u.get("avatar"), "nick_name", u.get("nick_name"), "evaluate_level", u.getString("evaluate_level")));
	}

	/** Evaluations this driver gave shippers (his evaluated orders). */
	JSONObject evaluationsGiven(Map<String, String> p) {
		JSONObject d = driver(p);
		List<JSONObject> l = filter(orders, o -> holds(d, o) && o.getIntValue("status") == 6);
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("wc_time")).reversed());
		List<JSONObject> out = l.stream().map(o -> obj("id", o.getString("id"), "order_id", o.getString("id"), "add_time", o.get("wc_time"),
				"content", o.getString("evaluate_content"), "level", o.getString("evaluate_level"), "img_url", imgList(o.getJSONArray("_eval_imgs")),
				"user_info", userInfo(o.getString("user_id")))).collect(Collectors.toList());
		return page(out, p, 20, "暂无任何评价");
	}

	/** Evaluations shippers gave this driver. */
	JSONObject evaluationsReceived(Map<String, String> p) {
		JSONObject d = driver(p);
		List<JSONObject> l = filter(evals, e -> e.getString("driver_id").equals(d.getString("id")));
		l.sort(Comparator.comparing((JSONObject e) -> e.getString("add_time")).reversed());
		List<JSONObject> out = l.stream().map(e -> obj("id", e.get("id"), "order_id", e.getString("order_id"), "add_time", e.get("add_time"),
				"content", e.get("content"), "level", e.get("level"), "img_url", imgList(e.getJSONArray("imgs")),
				"user_info", userInfo(e.getString("user_id")))).collect(Collectors.toList());
		return page(out, p, 20, "暂无任何评价");
	}

	JSONObject messageJson(JSONObject m, JSONObject d) {
		JSONObject r = (JSONObject) m.clone();
		r.put("is_read", readMessages.contains(d.getString("id") + ":" + m.getString("id")) ? "1" : "0");
		return r;
	}

	JSONObject messageList(Map<String, String> p) {
		JSONObject d = driver(p);
		List<JSONObject> l = messages.stream().sorted(Comparator.comparing((JSONObject m) -> m.getString("add_time")).reversed())
				.map(m -> messageJson(m, d)).collect(Collectors.toList());
		return page(l, p, 10, "暂无消息");
	}

	JSONObject messageInfo(Map<String, String> p) {
		JSONObject d = driver(p);
		JSONObject m = find(messages, x -> x.getString("id").equals(opt(p, "message_id")));
		if (m == null) throw new Fail(404, "消息不存在");
		readMessages.add(d.getString("id") + ":" + m.getString("id"));
		return ok("获取成功", arr(messageJson(m, d)));
	}

	JSONObject messageCount(Map<String, String> p) {
		JSONObject d = driver(p);
		long unread = messages.stream().filter(m -> !readMessages.contains(d.getString("id") + ":" + m.getString("id"))).count();
		return ok("获取成功", arr(obj("count", unread)));
	}

	JSONObject notices(Map<String, String> p) {
		List<JSONObject> l = new ArrayList<>(notices);
		l.sort(Comparator.comparing((JSONObject n) -> n.getString("o_tiem")).reversed());
		return ok("获取成功", new JSONArray(new ArrayList<>(l)));
	}

	JSONObject bannerList(Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (JSONObject b : banners)
			out.add(obj("id", b.get("id"), "add_time", b.get("add_time"), "original_path", b.get("img"), "thumb_path", b.get("img"), "remark", b.get("remark")));
		return ok("获取成功", out);
	}

	JSONObject feedbackTypes(Map<String, String> p) { return ok("获取成功", new JSONArray(new ArrayList<>(fbTypes))); }

	JSONObject feedback(Map<String, String> p) {
		JSONObject d = driver(p);
		String type = opt(p, "feedback_type");
		if (find(fbTypes, t -> t.getString("id").equals(type)) == null) throw new Fail(400, "请选择意见类型");
		feedbacks.add(obj("id", ++nextId, "driver_id", d.getString("id"), "feedback_type", type,
				"content", need(p, "content", "请输入内容"), "add_time", now()));
		return ok("提交成功", new JSONArray());
	}

	static JSONObject titles(List<JSONObject> l, String... keys) {
		JSONArray out = new JSONArray();
		for (JSONObject a : l) {
			JSONObject r = new JSONObject(true);
			for (String k : keys) r.put(k, a.get(k));
			out.add(r);
		}
		return ok("获取成功", out);
	}

	static JSONObject article(List<JSONObject> l, Map<String, String> p) {
		JSONObject a = find(l, x -> x.getString("id").equals(opt(p, "info_id")));
		if (a == null) throw new Fail(404, "内容不存在");
		return ok("获取成功", arr(a));
	}

	JSONObject guideList(Map<String, String> p) { return titles(guides, "id", "name"); }

	JSONObject guideInfo(Map<String, String> p) { return article(guides, p); }

	JSONObject feeList(Map<String, String> p) { return titles(fees, "id", "name", "subname"); }

	JSONObject feeInfo(Map<String, String> p) { return article(fees, p); }
}
