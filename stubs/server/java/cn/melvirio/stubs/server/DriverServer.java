/*
 * Stand-in for the driver web service: answers http://<host>/driver_appws.asmx/<Method> (form POST, UTF-8,
 * JSON reply), serves stored and placeholder images under /img/<id>.png, the city list the app asks of
 * map.baidu.com (/?qt=sub_area_list, from cities.json), POST /__reset (back to the seed), POST /__feedbacks
 * (the feedback stored so far, for checks: the app itself never reads it back) and POST /__next (method, status,
 * body: the next call of that method gets this raw answer instead, as a failing server would give it).
 * Data and the work behind each method: State (seed.json). Listens on 127.0.0.1.
 */
package cn.melvirio.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DriverServer {
	/** Key of the app's AESUtils (token = AES/ECB/PKCS5 of driver_id or mobile, Base64). */
	static final String TOKEN_KEY = "MelvirioDriver16";
	/**
	 * Maps the path segment after /driver_appws.asmx/ to its State handler; a name missing here
	 * gets the 404 reply in handle.
	 */
	static final Map<String, BiFunction<State, Map<String, String>, JSONObject>> METHODS = new HashMap<>();
	static {
		METHODS.put("UI01Login", State::login);
		METHODS.put("UI01Exit", State::exit);
		METHODS.put("UI01Regist", State::regist);
		METHODS.put("UI01FindPWD", State::findPwd);
		METHODS.put("Get00VerifyCode", State::verifyCode);
		METHODS.put("Get00VTypes", State::vehicleTypes);
		METHODS.put("Get04VehicleInfo", State::vehicleInfo);
		METHODS.put("Get04DoVerify", State::doVerify);
		METHODS.put("Get04ModifyInfo", State::modifyInfo);
		METHODS.put("Get04AreaModify", State::areaModify);
		METHODS.put("Get04ModifyMobile", State::modifyMobile);
		METHODS.put("Get04ModifyPWD", State::modifyPwd);
		METHODS.put("Get00AppInfo", State::appInfo);
		METHODS.put("Get04AppVersion", State::appVersion);
		METHODS.put("Get04DriverInfo", State::driverInfo);
		METHODS.put("Get02Img", State::bannerList);
		METHODS.put("RealTimeMessage", State::notices);
		METHODS.put("Get02OrderTask", State::orderTask);
		METHODS.put("GetMessageCount", State::messageCount);
		METHODS.put("Get02OrderAccept", State::accept);
		METHODS.put("Get02OrderAcceptCargo", State::acceptCargo);
		METHODS.put("Get02OrderDelivery", State::delivery);
		METHODS.put("UpdateOrderStatus", State::updateStatus);
		METHODS.put("Get03OrderList", State::grabList);
		METHODS.put("Get02OrderRefuse", State::refuse);
		METHODS.put("Get02OrderDispatch", State::dispatch);
		METHODS.put("Get02OrderList", State::orderList);
		METHODS.put("Get02OrderInfo", State::orderInfo);
		METHODS.put("Get02OrderEvaluate", State::evaluate);
		METHODS.put("GetOrderPrint", State::orderPrint);
		METHODS.put("Get04AccountFTJ", State::flowSums);
		METHODS.put("Get04AccountFList", State::flowList);
		METHODS.put("Get04AccountFInfo", State::flowInfo);
		METHODS.put("Get04BankinfoList", State::cardList);
		METHODS.put("Get04BankinfoDel", State::cardDel);
		METHODS.put("Get04BankList", State::bankList);
		METHODS.put("Get04BankinfoAdd", State::cardAdd);
		METHODS.put("Get04EvaluateToList", State::evaluationsGiven);
		METHODS.put("Get04EvaluateList", State::evaluationsReceived);
		METHODS.put("Get00MessageList", State::messageList);
		METHODS.put("Get00MessageInfo", State::messageInfo);
		METHODS.put("Get00FeedbackType", State::feedbackTypes);
		METHODS.put("Get04Feedback", State::feedback);
		METHODS.put("Get04CZZNList", State::guideList);
		METHODS.put("Get04CZZNInfo", State::guideInfo);
		METHODS.put("Get04FJFWList", State::feeList);
		METHODS.put("Get04FJFWInfo", State::feeInfo);
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final File dir;
	final State state;
	private final Map<String, byte[]> pngCache = new HashMap<>();
	/**
	 * Raw answers set through /__next, keyed by method name; handle removes an entry before
	 * answering, so only the next call of that method gets it.
	 */
	private final Map<String, Map<String, String>> nextAnswers = new HashMap<>();

	/** The loopback address it listens on (system property stubs.server.address, default 127.0.0.1). */
	static final String ADDRESS = System.getProperty("stubs.server.address", "127.0.0.1");

	private DriverServer(int port, File dir) throws IOException {
		this.dir = dir;
		state = new State(new File(dir, "seed.json"));
		http = HttpServer.create(new InetSocketAddress(ADDRESS, port), 0);
		// Daemon threads do not keep the JVM alive, so main joins its own thread to stay up.
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "driver-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on ADDRESS:port; data files from stubs/server (system property stubs.server.dir overrides). */
	public static DriverServer start(int port) {
		try {
			DriverServer s = new DriverServer(port, new File(System.getProperty("stubs.server.dir", "stubs/server")));
			System.out.println("[server] driver web service stand-in on " + ADDRESS + ":" + port);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Back to the seed: drops everything stored since. */
	public void reset() {
		synchronized (state) {
			state.reset();
			pngCache.clear();
			nextAnswers.clear();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.equals("/__reset")) {
				reset();
				json(ex, State.ok("已重置", new JSONArray()));
			} else if (path.equals("/__feedbacks")) {
				JSONArray stored;
				synchronized (state) {
					stored = new JSONArray(new ArrayList<Object>(state.feedbacks));
				}
				json(ex, State.ok("获取成功", stored));
			} else if (path.equals("/__next")) {
				synchronized (state) {
					nextAnswers.put(p.get("method"), p);
				}
				json(ex, State.ok("已设置", new JSONArray()));
			} else if (path.startsWith("/img/")) {
				image(ex, path.substring(5).replaceFirst("\\.png$", ""));
			} else if (path.equals("/") && "sub_area_list".equals(p.get("qt"))) {
				json(ex, cities());
			} else if (path.startsWith("/driver_appws.asmx/") && METHODS.containsKey(path.substring(19))) {
				Map<String, String> next;
				synchronized (state) {
					next = nextAnswers.remove(path.substring(19));
				}
				if (next != null)
					send(ex, Integer.parseInt(next.get("status")), "text/html; charset=utf-8", next.get("body").getBytes(StandardCharsets.UTF_8));
				else
					json(ex, call(path.substring(19), p));
			} else {
				send(ex, 404, "application/json; charset=utf-8", JSON.toJSONString(State.reply(404, "未知接口: " + path, null)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, State.reply(500, "服务器错误: " + e, new JSONArray()));
		} finally {
			ex.close();
		}
	}

	private JSONObject call(String method, Map<String, String> p) {
		try {
			String token = p.get("token");
			if (token != null) {
				// The token must decrypt to driver_id when that is sent, else to mobile; with
				// neither, String.valueOf compares the text null. Requests without a token skip
				// this check.
				String who = p.containsKey("driver_id") ? p.get("driver_id") : p.get("mobile");
				if (!String.valueOf(who).equals(decrypt(token))) throw new State.Fail(401, "token无效");
			}
			synchronized (state) {
				return METHODS.get(method).apply(state, p);
			}
		} catch (State.Fail f) {
			return State.reply(f.code, f.getMessage(), new JSONArray());
		}
	}

	static String decrypt(String token) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64, a wrong block length or bad padding gives null, which equals no string,
			// so the call gets 401.
			return null;
		}
	}

	/** Query string and form body (application/x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
		// The query is parsed first, so a body field with the same name overwrites it.
		parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			// A pair with no = or an empty name (i <= 0) is dropped.
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void json(HttpExchange ex, JSONObject reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8",
				JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------- images ----------

	private void image(HttpExchange ex, String id) throws IOException {
		byte[] bytes;
		synchronized (state) {
			bytes = state.uploads.get(id);
			JSONObject ph = state.placeholders.get(id);
			if (bytes == null && ph != null)
				bytes = pngCache.computeIfAbsent(id, k -> png(ph.getIntValue("w"), ph.getIntValue("h"), Integer.parseInt(ph.getString("color").substring(1), 16)));
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
		} else {
			// Uploads may be JPEG: the FF D8 start marker picks image/jpeg, anything else goes out
			// as PNG.
			boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
			send(ex, 200, jpeg ? "image/jpeg" : "image/png", bytes);
		}
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				// Each scanline is filter byte 0 and then w RGB triples; w=2 and colour 0x3366CC
				// give 00 33 66 CC 33 66 CC.
				byte[] row = new byte[1 + w * 3];
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = (byte) (rgb >> 16);
					row[2 + x * 3] = (byte) (rgb >> 8);
					row[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		// The CRC covers type and data but not the length, as PNG chunks require.
		d.writeInt((int) crc.getValue());
	}

	// ---------- city list (map.baidu.com sub_area_list, the shape bean/City reads) ----------

	private JSONObject cities() throws IOException {
		JSONObject c = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "cities.json").toPath()), StandardCharsets.UTF_8));
		JSONArray provinces = new JSONArray();
		for (Object o : c.getJSONArray("provinces")) {
			JSONObject p = (JSONObject) o;
			JSONArray cities = new JSONArray();
			if (p.containsKey("cities")) for (Object name : p.getJSONArray("cities")) cities.add(area((String) name, 2, new JSONArray()));
			// a municipality is itself a city (area_type 2); a province (1) holds cities
			provinces.add(area(p.getString("name"), p.containsKey("cities") ? 1 : 2, cities));
		}
		String[] cur = c.getString("current_city").split("\\|");
		JSONObject r = new JSONObject(true);
		r.put("content", State.obj("area_name", "全国", "area_code", 1, "area_type", 0, "geo", "", "sub", provinces));
		r.put("current_city", State.obj("name", cur[0], "code", Integer.parseInt(cur[1]), "level", 12, "type", 2, "geo", "", "up_province_name", ""));
		r.put("hot_city", c.getJSONArray("hot_city"));
		r.put("err_msg", "");
		r.put("result", State.obj("error", 0));
		r.put("uii_err", 0);
		return r;
	}

	private static JSONObject area(String nameCode, int type, JSONArray sub) {
		String[] nc = nameCode.split("\\|");
		return State.obj("area_name", nc[0], "area_code", Integer.parseInt(nc[1]), "area_type", type, "geo", "", "sub", sub);
	}
}
