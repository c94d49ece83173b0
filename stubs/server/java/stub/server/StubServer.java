// Stand-in for the app's servers (soil and formula API, update, report upload, weather API, the vendor's QR image): one local HTTP server on port 8080, answers computed from the request and stubs/server/data.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * The formula (formulaserver/{type}/{nx},{px},{kx},{target}{config}), all in kg per mu:
 *   need_i   = UPTAKE[type]_i * target / 100                  (N, P2O5, K2O the target yield takes up)
 *   supply_i = soil test (mg/kg) * 0.15 * SOIL_i              (0.15 kg/mu per mg/kg, SOIL = share the crop gets)
 *   n, p, k  = max(0, need_i - supply_i) / use rate            (use rate = the config's last field; ky: 0.4)
 *   SMB      = min_i(supply_i / UPTAKE_i * 100) / 0.6          (the yield the soil alone supports, over the soil's
 *                                                               usual 60% share of a fertilised yield: the suggested target)
 *   h6:h7:h8 = n:p:k with n = 1.
 * Fertilizers, per mu: after the 菜饼 (rapeseed cake, yc's 4th config field, ky's 11th; N 5%, P2O5 2%, K2O 1%),
 * base 碳铵 (N 17%) or its 尿素 (N 46%) equivalent for 60% of N, top 尿素 for the other 40%; 过磷酸钙 (P2O5 12%)
 * for all P; 氯化钾 (K2O 60%; 硫酸钾 50% for hs, yc) 60% base, 40% top (ym: all base).
 * Compound fertilizer (config's first three fields are its N, P2O5, K2O %): pffJiFei enough for P, top urea
 * and KCl for the N and K still missing. ky: see kaoYan().
 */
public class StubServer {

	static final Map<String, double[]> UPTAKE = Map.of("zd", new double[] {2.0, 0.9, 2.1},
			"zd-h", new double[] {2.1, 1.0, 2.4}, "wd", new double[] {2.1, 0.9, 2.3},
			"hs", new double[] {0.35, 0.18, 0.55}, "ym", new double[] {2.6, 1.0, 2.3},
			"yc", new double[] {5.8, 2.5, 4.3}, "mh", new double[] {5.0, 1.8, 4.0},
			"ky", new double[] {5.5, 2.0, 9.0});
	static final double[] SOIL = {0.3, 0.8, 0.35};
	static final Map<String, String> CROPS = Map.of("zd", "早稻", "zd-h", "中稻", "wd", "晚稻", "ky", "烤烟",
			"hs", "红薯", "ym", "玉米", "yc", "油菜", "mh", "棉花");
	static final String[] WIND = {"无持续风向", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "旋转风"};

	static HttpServer server;
	static Path data;
	static Path out;

	/** Starts the server once; reports and orders go to target/stub-server/. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			data = Paths.get(System.getProperty("stub.server.data", "stubs/server/data"));
			out = Files.createDirectories(Paths.get("target", "stub-server"));
			server = HttpServer.create(new InetSocketAddress(8080), 0);
		} catch (java.net.BindException e) {
			return; // served already, by this class under another test class loader
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", StubServer::handle);
		server.start();
	}

	/** Stops it, so that tests see the app with no server answering. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/** An answer other than 200. */
	static class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String[] s = path.split("/");
		try {
			if (path.startsWith("/api/npkserver/")) {
				send(ex, 200, true, soil(s[4].split(",")));
			} else if (path.startsWith("/api/formulaserver/")) {
				send(ex, 200, true, formula(s[3], s[4].split(",")));
			} else if (path.equals("/api/npkserverbyextent")) {
				send(ex, 200, false, order(form(ex)));
			} else if (path.equals("/api/version.json")) {
				send(ex, 200, true, Files.readString(data.resolve("version.json")));
			} else if (path.startsWith("/api/") && path.endsWith(".apk")) {
				file(ex, "application/vnd.android.package-archive", s[2]);
			} else if (path.equals("/qr.png")) {
				file(ex, "image/png", "qr.png");
			} else if (path.equals("/REPORT-SERVICE/dtccserver")) {
				send(ex, 200, true, report(form(ex)));
			} else if (path.equals("/weather")) {
				send(ex, 200, true, weather(params(ex.getRequestURI().getRawQuery(), false)));
			} else {
				throw new Status(404, "no such path: " + path);
			}
		} catch (Status e) {
			send(ex, e.code, false, e.getMessage());
		} catch (Exception e) {
			send(ex, 400, false, e.toString());
		}
	}

	/** A file of the data folder. */
	static void file(HttpExchange ex, String type, String name) throws IOException {
		byte[] bytes = Files.readAllBytes(data.resolve(name));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static void send(HttpExchange ex, int status, boolean json, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The soil sample nearest to {lon},{lat}, or the one of {province},{city},{county},{town},{village}. */
	static String soil(String[] f) throws IOException {
		String[] best = null;
		double distance = Double.MAX_VALUE;
		for (String[] r : rows("samples.csv")) {
			double d = f.length == 2 ? km(Double.parseDouble(f[0]), Double.parseDouble(f[1]), num(r[5]), num(r[6]))
					: Arrays.equals(Arrays.stream(f).map(StubServer::decode).toArray(), Arrays.copyOf(r, 5)) ? 0 : Double.MAX_VALUE;
			if (d < distance) {
				best = r;
				distance = d;
			}
		}
		if (best == null) {
			throw new Status(404, "no sample for " + decode(String.join(",", f)));
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("nx", num(best[7]));
		m.put("px", num(best[8]));
		m.put("kx", num(best[9]));
		m.put("ph", num(best[10]));
		m.put("yjz", num(best[11]));
		m.put("distance", distance);
		m.put("dsmc", best[1]);
		m.put("xmc", best[2]);
		m.put("xzm", best[3]);
		m.put("cmc", best[4]);
		return json(m);
	}

	static double km(double lon1, double lat1, double lon2, double lat2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/** The plan of the formula at the top of this file. */
	static String formula(String type, String[] f) {
		double[] v = Arrays.stream(f).mapToDouble(Double::parseDouble).toArray();
		double[] c = Arrays.copyOfRange(v, 4, v.length);
		double[] u = UPTAKE.get(type);
		boolean ky = type.equals("ky");
		double rate = ky ? 0.4 : c[c.length - 1];
		double cake = ky ? c[10] : c.length == 6 ? c[3] : 0;
		double[] need = new double[3];
		double smb = Double.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			double supply = v[i] * 0.15 * SOIL[i];
			need[i] = Math.max(0, (u[i] * v[3] / 100 - supply) / rate);
			smb = Math.min(smb, supply / u[i] * 100);
		}
		double n = need[0], p = need[1], k = need[2];
		// what the fertilizers must bring after the cake
		double bn = Math.max(0, n - cake * 0.05), bp = Math.max(0, p - cake * 0.02), bk = Math.max(0, k - cake * 0.01);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("SMB", smb / 0.6);
		m.put("n", n);
		m.put("p", p);
		m.put("k", k);
		m.put("h6", ratio(n, n));
		m.put("h7", ratio(p, n));
		m.put("h8", ratio(k, n));
		double jiFei = ratio(bp, c[1] / 100);
		m.put("pffJiFei", jiFei);
		m.put("pffZhuiFeiNiaoSu", Math.max(0, bn - jiFei * c[0] / 100) / 0.46);
		m.put("pffZhuiFeiLvHuaJia", Math.max(0, bk - jiFei * c[2] / 100) / 0.6);
		if (ky) {
			kaoYan(m, c, bn, bp, bk);
			return json(m);
		}
		double kGrade = type.equals("hs") || type.equals("yc") ? 0.5 : 0.6;
		double kBase = type.equals("ym") ? 1 : 0.6;
		double tanAn = 0.6 * bn / 0.17, guoLinSuanGai = bp / 0.12, jiaBase = kBase * bk / kGrade;
		double niaoSuTop = 0.4 * bn / 0.46, jiaTop = (1 - kBase) * bk / kGrade;
		if (type.startsWith("zd")) {
			m.put("danZhiFeiJiFeiTanAn", tanAn);
			m.put("danZhiFeiJiFeiGuoLinSuanGai", guoLinSuanGai);
			m.put("danZhiFeiJiFeiLvHuaJia", jiaBase);
			m.put("danZhiFeiZhuiFeiNiaoSu", niaoSuTop);
			m.put("danZhiFeiZhuiFeiLvHuaJia", jiaTop);
			m.put("shifiNPK_NBiLi", m.get("h6"));
			m.put("shifiNPK_PBiLi", m.get("h7"));
			m.put("shifiNPK_KBiLi", m.get("h8"));
			return json(m);
		}
		m.put("j6", tanAn);
		m.put("j8", 0.6 * bn / 0.46);
		m.put("k7", guoLinSuanGai);
		m.put("l8", jiaBase);
		if (type.equals("yc")) {
			m.put("m6", cake);
			m.put("n6", niaoSuTop);
			m.put("o8", jiaTop);
		} else {
			m.put("m6", niaoSuTop);
			m.put("n8", jiaTop);
		}
		return json(m);
	}

	/**
	 * ky's config: the N, P2O5, K2O % of 专用基肥 (g), 专用追肥 (h) and 专用提苗肥 (i), then the set amounts of
	 * 专用基肥 (0: computed), 菜饼, 专用追肥 (0: computed) and 专用提苗肥, then the total contents of g, h and i
	 * (fractions), to which each grade triple is scaled (g7..i9). The ratio is f7:f8:f9 here, h7..h9 being grades.
	 * After the cake and the seedling fertilizer: 专用基肥 j7 for 60% of N, 过磷酸钙 k8 for the P left, 硫酸钾 l9
	 * for half the K left; top 专用追肥 n7 for half the N left, 硝酸钾 o7 (13.5-0-44.5) for half the K left,
	 * 硫酸钾 p9 and 尿素 r7 for the rest.
	 */
	static void kaoYan(Map<String, Object> m, double[] c, double n, double p, double k) {
		m.put("f7", m.get("h6"));
		m.put("f8", m.get("h7"));
		m.put("f9", m.get("h8"));
		double[][] g = new double[3][];
		for (int j = 0; j < 3; j++) {
			double sum = c[3 * j] + c[3 * j + 1] + c[3 * j + 2];
			g[j] = new double[3];
			for (int i = 0; i < 3; i++) {
				g[j][i] = ratio(c[3 * j + i], sum) * c[13 + j] * 100;
				m.put("" + "ghi".charAt(j) + (7 + i), g[j][i]);
			}
		}
		n -= c[12] * g[2][0] / 100;
		p -= c[12] * g[2][1] / 100;
		k -= c[12] * g[2][2] / 100;
		double j7 = c[9] > 0 ? c[9] : ratio(0.6 * Math.max(0, n), g[0][0] / 100);
		n -= j7 * g[0][0] / 100;
		p -= j7 * g[0][1] / 100;
		k -= j7 * g[0][2] / 100;
		double l9 = 0.5 * Math.max(0, k) / 0.5;
		k -= l9 * 0.5;
		double n7 = c[11] > 0 ? c[11] : ratio(0.5 * Math.max(0, n), g[1][0] / 100);
		n -= n7 * g[1][0] / 100;
		k -= n7 * g[1][2] / 100;
		double o7 = 0.5 * Math.max(0, k) / 0.445;
		n -= o7 * 0.135;
		k -= o7 * 0.445;
		m.put("j7", j7);
		m.put("k8", Math.max(0, p) / 0.12);
		m.put("l9", l9);
		m.put("n7", n7);
		m.put("o7", o7);
		m.put("p9", Math.max(0, k) / 0.5);
		m.put("r7", Math.max(0, n) / 0.46);
	}

	static double ratio(double a, double b) {
		return b > 0 ? a / b : 0;
	}

	/** An order for the extent "lon,lat,lon,lat" of two corners: its crops and the mean soil of the samples inside. */
	static String order(Map<String, String> q) throws IOException {
		double[] e = Arrays.stream(q.get("extent").split(",")).mapToDouble(Double::parseDouble).toArray();
		double[] sum = new double[3];
		int count = 0;
		for (String[] r : rows("samples.csv")) {
			double lon = num(r[5]), lat = num(r[6]);
			if (lon >= Math.min(e[0], e[2]) && lon <= Math.max(e[0], e[2]) && lat >= Math.min(e[1], e[3])
					&& lat <= Math.max(e[1], e[3])) {
				count++;
				for (int i = 0; i < 3; i++) {
					sum[i] += num(r[7 + i]);
				}
			}
		}
		List<String> crops = new ArrayList<>();
		for (String code : q.get("lx").split(",")) {
			crops.add(CROPS.getOrDefault(code, code));
		}
		String line = String.join("\t", q.get("xm"), q.get("dhhm"), q.get("yxdz"), q.get("lx"), q.get("mbcl"),
				q.get("zzmj"), q.get("cjmc"), q.get("extent"));
		int number = append("orders.txt", line);
		String soil = count == 0 ? "范围内没有土样。" : String.format("范围内土样%d个，平均碱解氮%.1fmg/kg，有效磷%.1fmg/kg，速效钾%.1fmg/kg。",
				count, sum[0] / count, sum[1] / count, sum[2] / count);
		return String.format("订单%d已受理：%s，%s，%s亩，目标产量%s公斤/亩，肥料厂家%s。\n%s", number, q.get("xm"),
				String.join("、", crops), q.get("zzmj"), q.get("mbcl"), q.get("cjmc"), soil);
	}

	static String report(Map<String, String> q) throws IOException {
		int number = append("reports.txt", String.join("\t", q.get("x"), q.get("y"), q.get("zzmj"), q.get("zwmc"),
				q.get("jssj"), q.get("jsjg")));
		return "{\"result\":\"ok\",\"count\":" + number + "}";
	}

	/** Appends the line, answers the file's line count. */
	static int append(String file, String line) throws IOException {
		Path path = out.resolve(file);
		Files.writeString(path, line.replace("\n", " ") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return Files.readAllLines(path).size();
	}

	/** The weather API: the key must be the app's HMAC-SHA1 of the URL with the full app id. */
	static String weather(Map<String, String> q) throws Exception {
		Properties app = new Properties();
		try (FileInputStream in = new FileInputStream(data.resolve("app.properties").toFile())) {
			app.load(in);
		}
		String id = app.getProperty("appid");
		String signed = app.getProperty("baseurl") + q.get("areaid") + "&type=" + q.get("type") + "&date="
				+ q.get("date") + "&appid=" + id;
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(app.getProperty("key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String key = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
		if (!id.substring(0, 6).equals(q.get("appid")) || !key.equals(q.get("key"))) {
			throw new Status(403, "bad appid or key");
		}
		List<String[]> days = new ArrayList<>();
		for (String[] r : rows("weather.csv")) {
			if (r[0].equals(q.get("areaid"))) {
				days.add(r);
			}
		}
		if (days.isEmpty()) {
			throw new Status(404, "no weather for " + q.get("areaid"));
		}
		Map<String, Object> w = new LinkedHashMap<>();
		String[] today = days.get(0);
		double high = num(today[3]), low = num(today[4]);
		if (q.get("type").equals("observe")) {
			// the hour of date sets the temperature between the day's low and its high at 14:00
			String date = q.get("date");
			int hour = Integer.parseInt(date.substring(8, 10));
			// Unlike a measured observation, the temperature is computed from the requested hour:
			// the day's high at 14, falling linearly to the low ten hours away. For example, a
			// high of 25, a low of 18 and hour 09 give 18 + 7 × 0.5 = 21.5, which Math.round makes
			// 22. Hours 00-04 and 24 give the low.
			w.put("l1", Math.round(low + (high - low) * Math.max(0, 1 - Math.abs(hour - 14) / 10.0)));
			w.put("l2", Integer.parseInt(today[7]));
			w.put("l3", Integer.parseInt(today[6]));
			w.put("l4", today[5]);
			// The observation time echoes characters 8-11 of the request's date rather than a time
			// of measurement, so the app sees the hour it asked for.
			w.put("l7", date.substring(8, 10) + ":" + date.substring(10, 12));
			return json(Map.of("l", w));
		}
		if (!q.get("type").equals("forecast3d")) {
			throw new Status(400, "no such type: " + q.get("type"));
		}
		// Every row for the area is answered, numbered temp1, weather1, wind1 and so on from the
		// first row, not just the three days of a forecast3d answer.
		for (int i = 0; i < days.size(); i++) {
			String[] r = days.get(i);
			w.put("temp" + (i + 1), r[3] + "℃~" + r[4] + "℃");
			w.put("weather" + (i + 1), r[2]);
			w.put("wind" + (i + 1), WIND[Integer.parseInt(r[5])] + r[6] + "级");
		}
		w.put("index_d", high >= 28 ? "天气炎热，建议着短衫、短裙等夏季服装。" : high >= 20 ? "建议着薄外套、开衫、长裤等服装。"
				: high >= 10 ? "建议着夹衣或毛衣等服装。" : "天气寒冷，建议着棉衣、羽绒服等冬季服装。");
		return json(Map.of("weatherinfo", w));
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file))) {
			if (!line.startsWith("#")) {
				rows.add(line.split(","));
			}
		}
		return rows.subList(1, rows.size()); // past the header
	}

	static double num(String s) {
		return Double.parseDouble(s);
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		return params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
	}

	/** Query or form parameters; the weather key stays raw ('+' is Base64, not a space). */
	static Map<String, String> params(String s, boolean decoded) {
		Map<String, String> m = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			m.put(kv[0], kv.length < 2 ? "" : decoded ? decode(kv[1]) : kv[1]);
		}
		return m;
	}

	/** JSON of strings, numbers (doubles to two decimals) and nested maps. */
	static String json(Map<String, ?> m) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, ?> e : m.entrySet()) {
			Object v = e.getValue();
			b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
			b.append(v instanceof String ? quote((String) v) : v instanceof Map ? json((Map<String, ?>) v)
					: v instanceof Double ? String.valueOf(Math.round((Double) v * 100) / 100.0) : v);
		}
		return b.append('}').toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
