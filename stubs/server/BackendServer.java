// Replacement for the app's backend (the Api*.php service behind NetworkAddress.domain), which can't
// be had. It serves the endpoints the app calls on 127.0.0.1, answering from data.json beside this
// file and from what earlier requests did. The driver's and the call centre's sides of an order, and
// the SMS the customer receives, are reached through setOrderState, setWaitingState and smsCode.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private final File dataFile;
	private final File imageDir;
	private JSONObject data;
	private HttpServer server;
	private String base;
	private final SecureRandom random = new SecureRandom();

	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> waitings = new HashMap<String, JSONObject>();
	private final Set<String> usedCoupons = new HashSet<String>();
	private final List<JSONObject> companyCalls = new ArrayList<JSONObject>();
	private int nextOrderID = 1001;
	private int nextWaitingID = 1;

	public BackendServer(File data) {
		this.dataFile = data;
		this.imageDir = new File(data.getParentFile(), "images");
	}

	/** Listens on a free loopback port and returns the base URL, ending in "/". */
	public synchronized String start() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sent to this number, or null. */
	public synchronized String smsCode(String phoneNumber) {
		return smsCodes.get(phoneNumber);
	}

	/** The driver's side of an order: accepting, completing it and so on. A completed order frees its driver. */
	public synchronized void setOrderState(String orderID, int state) throws JSONException {
		JSONObject order = order(orderID);
		order.put("state", state);
		if (state == 3) {
			find("drivers", "driverID", order.getString("driverID")).put("state", 0);
		}
	}

	/** The call centre's side of a waiting order. */
	public synchronized void setWaitingState(String waitingID, int state) throws JSONException {
		waitings.get(waitingID).put("state", state);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("images/") && new File(imageDir, path.substring(7)).isFile()) {
			body = Files.readAllBytes(new File(imageDir, path.substring(7)).toPath());
			type = "image/png";
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> params = parse(query == null ? form : query + "&" + form);
			JSONObject reply;
			try {
				synchronized (this) {
					reply = answer(path, params);
				}
			} catch (Exception e) {
				reply = null;
			}
			if (reply == null) {
				status = 404;
				body = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		JSONObject r = new JSONObject();
		switch (path) {
		case "ApiDetectRegion.php": {
			JSONObject region = around("regions", p);
			if (region == null) return fail(r, "err", "not in a served region");
			return ok(r).put("regionID", region.getString("regionID")).put("regionName", region.getString("regionName"));
		}
		case "ApiDetectCity.php": {
			JSONObject city = around("cities", p);
			if (city == null) return fail(r, "err", "not in a known city");
			return ok(r).put("cityID", city.getString("cityID")).put("cityName", city.getString("cityName"));
		}
		case "ApiGetServiceArea.php": {
			JSONArray names = new JSONArray();
			for (JSONObject region : list("regions")) names.put(region.getString("regionName"));
			return ok(r).put("areaList", names);
		}
		case "ApiGetAllDriverList.php": {
			if (find("regions", "regionID", p.get("regionID")) == null) return fail(r, "err", "unknown region");
			JSONArray drivers = new JSONArray();
			for (JSONObject d : list("drivers")) {
				if (d.getString("regionID").equals(p.get("regionID"))) drivers.put(driver(d));
			}
			return ok(r).put("driverList", drivers);
		}
		case "ApiRequestDriverLocationList.php": {
			JSONArray asked = new JSONObject(p.get("drivers")).getJSONArray("driverList");
			JSONArray drivers = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				JSONObject d = find("drivers", "driverID", asked.getJSONObject(i).getString("driverID"));
				if (d != null) drivers.put(new JSONObject().put("driverID", d.getString("driverID"))
						.put("longitude", d.getDouble("longitude")).put("latitude", d.getDouble("latitude")));
			}
			return ok(r).put("driverList", drivers);
		}
		case "ApiGetDriverId.php": {
			JSONObject d = find("drivers", "driverID", p.get("driverID"));
			if (d == null) return fail(r, "err", "unknown driver");
			return ok(r).put("driver", driver(d));
		}
		case "ApiGetComments.php": {
			JSONObject d = find("drivers", "driverID", p.get("driverID"));
			if (d == null) return fail(r, "err", "unknown driver");
			List<JSONObject> comments = array(d.getJSONArray("comments"));
			Collections.sort(comments, newestFirst("commentTimestamp"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < comments.size() && i < Integer.parseInt(p.get("limit")); i++) out.put(comments.get(i));
			return ok(r).put("data", out);
		}
		case "ApiSendSms.php": {
			String number = p.get("phoneNumber");
			if (number == null || !number.matches("1[0-9]{10}")) return fail(r, "error_message", "手机号码无效");
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(number, code);
			System.out.println("SMS " + number + ": " + code);
			return ok(r);
		}
		case "ApiVerify.php": {
			String code = smsCodes.get(p.get("phoneNumber"));
			if (code == null || !code.equals(p.get("verifyCode"))) return fail(r, "error_message", "验证码错误");
			return ok(r);
		}
		case "ApiSendOrderToDriver.php": {
			JSONObject d = find("drivers", "driverID", p.get("driverID"));
			if (d == null || d.getInt("isOnline") != 0 || d.getInt("suspended") != 0 || d.getInt("state") != 0
					|| d.getInt("creditBalance") <= 0) {
				return fail(r, "err", "driver not available");
			}
			d.put("state", 1);
			JSONObject region = find("regions", "regionID", p.get("regionID"));
			JSONObject order = new JSONObject().put("orderID", String.valueOf(nextOrderID++))
					.put("customerID", p.get("customerID")).put("driverID", d.getString("driverID"))
					.put("phoneNumber", p.get("phoneNumber")).put("state", 0)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("startingPoint", region == null ? "" : region.getString("regionName"));
			orders.add(order);
			return ok(r).put("orderID", order.getString("orderID"));
		}
		case "ApiCheckOrderState.php": {
			JSONObject order = order(p.get("orderID"));
			if (order == null || !order.getString("customerID").equals(p.get("customerID"))) return fail(r, "err", "unknown order");
			return ok(r).put("state", order.getInt("state"));
		}
		case "ApiGetOwnDriverRecord.php": {
			JSONArray out = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.getString("customerID").equals(p.get("customerID"))) {
					out.put(new JSONObject().put("orderID", o.getString("orderID")).put("time", o.getString("time"))
							.put("startingPoint", o.getString("startingPoint")).put("state", o.getInt("state"))
							.put("driverID", o.getString("driverID")));
				}
			}
			return ok(r).put("orderLIst", out);
		}
		case "ApiSendOrderToCallCenter.php": {
			String id = "W" + nextWaitingID++;
			waitings.put(id, new JSONObject().put("customerID", p.get("customerID")).put("phoneNumber", p.get("phoneNumber"))
					.put("regionID", p.get("regionID")).put("state", 0));
			return ok(r).put("waiting", id);
		}
		case "ApiGetWaitingListById.php": {
			JSONObject waiting = waitings.get(p.get("waitingID"));
			if (waiting == null || !waiting.getString("customerID").equals(p.get("customerID"))) return fail(r, "err", "unknown waiting order");
			return ok(r).put("waitingList", new JSONObject().put("state", waiting.getInt("state")));
		}
		case "ApiGetCustomerPriceList.php": {
			JSONObject region = find("regions", "regionID", p.get("regionID"));
			if (region == null) return fail(r, "err", "unknown region");
			return ok(r).put("customerPriceLIst", region.getJSONArray("prices"));
		}
		case "ApiGetCallCenterInfo.php": {
			JSONObject region = find("regions", "regionID", p.get("regionID"));
			if (region == null) return fail(r, "err", "unknown region");
			return ok(r).put("callCenter", region.getJSONObject("callCenter"));
		}
		case "ApiGetEnabledCouponList.php": {
			JSONArray out = new JSONArray();
			for (JSONObject c : list("coupons")) if (c.getInt("enabled") == 1) out.put(c);
			return ok(r).put("data", out);
		}
		case "ApiApplyCoupon.php": {
			JSONObject coupon = find("coupons", "id", p.get("couponID"));
			if (coupon == null || coupon.getInt("enabled") != 1) return fail(r, "error_message", "优惠券无效");
			if (usedCoupons.contains(coupon.getString("id"))) return fail(r, "error_message", "优惠券已被使用");
			if (order(p.get("orderID")) == null) return fail(r, "error_message", "没有可使用优惠券的订单");
			usedCoupons.add(coupon.getString("id"));
			return ok(r).put("couponID", coupon.getString("id"));
		}
		case "ApiGetAdvertisementList.php": {
			JSONObject region = find("regions", "regionID", p.get("regionID"));
			if (region == null || region.getJSONArray("adverts").length() == 0) return fail(r, "err", "no advertisements");
			JSONArray out = new JSONArray();
			for (JSONObject ad : array(region.getJSONArray("adverts"))) {
				JSONObject copy = new JSONObject(ad.toString());
				copy.put("picPath", image(ad.getString("picPath"))).put("qrcodePath", image(ad.getString("qrcodePath")));
				out.put(copy);
			}
			return ok(r).put("advertisementList", out);
		}
		case "ApiGetDriverCompanyByCityID.php": {
			JSONObject city = find("cities", "cityID", p.get("cityID"));
			if (city == null || city.getJSONArray("companies").length() == 0) return fail(r, "err", "no driver companies");
			return ok(r).put("driverCompanyList", city.getJSONArray("companies"));
		}
		case "ApiCallToLocalDriverCompany.php": {
			boolean known = false;
			for (JSONObject city : list("cities")) {
				for (JSONObject c : array(city.getJSONArray("companies"))) known |= c.getString("ID").equals(p.get("driverCompanyID"));
			}
			if (!known) return fail(r, "err", "unknown company");
			companyCalls.add(new JSONObject(p));
			return ok(r);
		}
		case "ApiGetAppVersion.php":
			if (!"android".equals(p.get("os"))) return fail(r, "error_message", "unknown os");
			return ok(r).put("android_app_version", data.getString("androidAppVersion"));
		default:
			return null;
		}
	}

	private JSONObject driver(JSONObject d) throws JSONException {
		JSONObject copy = new JSONObject(d.toString());
		copy.remove("comments");
		copy.remove("regionID");
		return copy.put("photo", image(d.getString("photo")));
	}

	private String image(String name) {
		return name.length() == 0 ? "" : base + "images/" + name;
	}

	/** The first entry whose circle (centre and radiusKm) holds the request's latitude and longitude. */
	private JSONObject around(String key, Map<String, String> p) throws JSONException {
		double lat = Double.parseDouble(p.get("latitude"));
		double lon = Double.parseDouble(p.get("longitude"));
		for (JSONObject area : list(key)) {
			if (km(lat, lon, area.getDouble("latitude"), area.getDouble("longitude")) <= area.getDouble("radiusKm")) return area;
		}
		return null;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JSONObject order(String orderID) throws JSONException {
		for (JSONObject o : orders) if (o.getString("orderID").equals(orderID)) return o;
		return null;
	}

	private JSONObject find(String key, String field, String value) throws JSONException {
		for (JSONObject o : list(key)) if (o.getString(field).equals(value)) return o;
		return null;
	}

	private List<JSONObject> list(String key) throws JSONException {
		return array(data.getJSONArray(key));
	}

	private static List<JSONObject> array(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
		return out;
	}

	private static Comparator<JSONObject> newestFirst(final String field) {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(field).compareTo(a.optString(field));
			}
		};
	}

	private static JSONObject ok(JSONObject r) throws JSONException {
		return r.put("success", true);
	}

	private static JSONObject fail(JSONObject r, String key, String message) throws JSONException {
		return r.put("success", false).put(key, message);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
