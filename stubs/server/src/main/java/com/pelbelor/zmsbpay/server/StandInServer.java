// Stand-in for the app's backend: answers the app's restful/* posts from seed.json, keeping its changes in memory.
package com.pelbelor.zmsbpay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A loopback HTTP server (port: first argument) for the app's form-encoded POSTs to restful/*, and
 * GETs of the images it names (img/...). Cards registered and orders created live until it stops.
 */
public class StandInServer {
	private static final int PAGE_SIZE = 10;
	/** transferWay of the orders made here: 1, the fast channel the payment tab shows. */
	private static final String ORDER_TRANSFER_WAY = "1";

	private final JSONObject seed;
	private final JSONObject merchant;
	private final JSONArray banks;
	private final List<JSONObject> cards = new ArrayList<JSONObject>();
	private final List<JSONObject> payments = new ArrayList<JSONObject>();
	private final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	/** Served images by path (no leading "/"). */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int nextCardId = 1;
	private int orderSeq = 0;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
		final StandInServer app = new StandInServer(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				app.handle(exchange, server.getAddress().getPort());
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("zmsbpay backend stand-in listening on http://"
				+ InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
	}

	public StandInServer(JSONObject seed) throws IOException {
		this.seed = seed;
		merchant = seed.getJSONObject("merchant");
		banks = seed.getJSONArray("banks");
		JSONArray seedCards = seed.getJSONArray("cards");
		for (int i = 0; i < seedCards.length(); i++) {
			JSONObject card = seedCards.getJSONObject(i);
			cards.add(card);
			nextCardId = Math.max(nextCardId, Integer.parseInt(card.getString("bankCardId")) + 1);
		}
		addAll(payments, seed.getJSONArray("payments"));
		addAll(withdrawals, seed.getJSONArray("withdrawals"));
		JSONArray links = seed.getJSONArray("bannerLinks");
		for (int i = 0; i < links.length(); i++) {
			images.put(bannerPath(i), Images.banner(i));
		}
		JSONArray applyBanks = seed.getJSONArray("applyBanks");
		for (int i = 0; i < applyBanks.length(); i++) {
			images.put(applyBanks.getJSONObject(i).getString("logo"), Images.logo(i));
		}
	}

	private void handle(HttpExchange exchange, int port) throws IOException {
		try {
			// from the raw URI: a path sent as "//restful/..." would otherwise be read as a host
			String path = exchange.getRequestURI().toString().replaceFirst("\\?.*$", "").replaceFirst("^/+", "");
			String method = exchange.getRequestMethod();
			if ("GET".equals(method) && images.containsKey(path)) {
				send(exchange, 200, "image/png", images.get(path));
				return;
			}
			JSONObject answer = null;
			if ("POST".equals(method)) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				String base = "http://" + (host != null ? host
						: InetAddress.getLoopbackAddress().getHostAddress() + ":" + port) + "/";
				Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				answer = answer(path, params, base);
			}
			if (answer == null) {
				send(exchange, 404, "application/json; charset=UTF-8",
						fail("没有这个接口: " + method + " /" + path).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer for path, or null for a path it does not know. */
	synchronized JSONObject answer(String path, Map<String, String> params, String base) throws Exception {
		if ("restful/account/homePageData".equals(path)) {
			JSONArray links = seed.getJSONArray("bannerLinks");
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				imgs.put(base + bannerPath(i));
			}
			return ok(new JSONObject().put("newImgUrls", imgs).put("newLinkUrls", links));
		} else if ("restful/account/userInfo".equals(path)) {
			return ok(new JSONObject().put("realName", merchant.getString("realName"))
					.put("account", merchant.getString("account")));
		} else if ("restful/identity/query_idcard".equals(path)) {
			String missing = missing(params, "realName", "idCard");
			if (missing != null) {
				return fail(missing);
			}
			JSONArray registry = seed.getJSONArray("idCards");
			for (int i = 0; i < registry.length(); i++) {
				JSONObject person = registry.getJSONObject(i);
				if (person.getString("realName").equals(params.get("realName").trim())
						&& person.getString("idCard").equalsIgnoreCase(params.get("idCard").trim())) {
					return ok(new JSONObject().put("photo", Images.base64(Images.photo(i))).put("compresult", "true"));
				}
			}
			return ok(new JSONObject().put("compresult", "false"));
		} else if ("restful/bank/banks".equals(path)) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < banks.length(); i++) {
				JSONObject bank = banks.getJSONObject(i);
				list.put(new JSONObject().put("bankId", bank.getString("bankId")).put("bankName", bank.getString("bankName")));
			}
			return ok(list);
		} else if ("restful/bank/applyBanks".equals(path)) {
			return ok(new JSONObject().put("banks", seed.getJSONArray("applyBanks")));
		} else if ("restful/loan/loans".equals(path)) {
			return ok(seed.getJSONArray("loans"));
		} else if ("restful/payment/userChannel".equals(path)) {
			return ok(seed.getJSONArray("channels"));
		} else if ("restful/bankCard/bankCardList".equals(path)) {
			JSONArray list = new JSONArray();
			for (JSONObject card : cards) {
				list.put(new JSONObject().put("bankName", bankName(card.getString("bankId")))
						.put("bankCardId", card.getString("bankCardId")));
			}
			// the row SKActivity's card sheet turns into "add a card"
			list.put(new JSONObject().put("bankName", "添加银行卡").put("bankCardId", "addCard"));
			return ok(list);
		} else if ("restful/bankCard/register".equals(path)) {
			String missing = missing(params, "cardNumber", "bankId", "name");
			if (missing != null) {
				return fail(missing);
			}
			String bankId = params.get("bankId").trim();
			if (bankName(bankId) == null) {
				return fail("未知的银行: bankId " + bankId);
			}
			JSONObject card = new JSONObject().put("bankCardId", String.valueOf(nextCardId++)).put("bankId", bankId)
					.put("cardNumber", params.get("cardNumber").trim()).put("name", params.get("name").trim());
			cards.add(card);
			return ok(new JSONObject().put("bankCardId", card.getString("bankCardId")).put("bankName", bankName(bankId)));
		} else if ("restful/payment/qrCode".equals(path)) {
			String refusal = orderRefusal(params, "amount");
			if (refusal != null) {
				return fail(refusal);
			}
			BigDecimal amount = amount(params.get("amount"));
			JSONObject order = newOrder("QR", amount, params.get("remarks"), "扫码收款");
			String text = seed.getString("payUrl") + "?orderId=" + order.getString("orderId") + "&amount="
					+ order.getString("amount");
			return ok(new JSONObject().put("skQRCode", Images.base64(Images.qrCode(text))));
		} else if ("restful/payment/receive-nfc".equals(path)) {
			String refusal = orderRefusal(params, "amount", "pluginId");
			if (refusal != null) {
				return fail(refusal);
			}
			BigDecimal amount = amount(params.get("amount"));
			JSONObject order = newOrder("NFC", amount, params.get("remarks"), "NFC收款");
			Date created = new Date();
			String remarks = blank(params.get("remarks")) ? "" : params.get("remarks").trim();
			TreeMap<String, String> fields = new TreeMap<String, String>();
			fields.put("merchantCode", merchant.getString("merchantCode"));
			fields.put("outUserId", merchant.getString("account"));
			fields.put("nonceStr", hex(randomBytes(16)));
			fields.put("outOrderId", order.getString("orderId"));
			fields.put("orderCreateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(created));
			fields.put("totalAmount", order.getString("amount"));
			fields.put("lastPayTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(created.getTime() + 30 * 60 * 1000L)));
			fields.put("payNotifyUrl", merchant.getString("payNotifyUrl"));
			fields.put("goodsName", remarks.length() > 0 ? remarks : merchant.getString("realName") + "收款");
			fields.put("goodsExplain", remarks);
			fields.put("merchantNameCode", merchant.getString("merchantNameCode"));
			JSONObject value = new JSONObject(fields);
			value.put("sign", sign(fields));
			return ok(value);
		} else if ("restful/beeCloud/unionPay".equals(path)) {
			String refusal = orderRefusal(params, "amount");
			if (refusal != null) {
				return fail(refusal);
			}
			BigDecimal amount = amount(params.get("amount"));
			JSONObject beeCloud = seed.getJSONObject("beeCloud");
			String remarks = params.get("remarks");
			return ok(new JSONObject().put("appId", beeCloud.getString("appId"))
					.put("appSecret", beeCloud.getString("appSecret"))
					.put("billNo", orderId("BC"))
					.put("billTitle", blank(remarks) ? merchant.getString("realName") + "收款" : remarks.trim())
					.put("billTotalFee", amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact()));
		} else if ("restful/record/payment".equals(path) || "restful/record/withdraw".equals(path)) {
			String missing = missing(params, "page");
			if (missing != null) {
				return fail(missing);
			}
			int page;
			try {
				page = Integer.parseInt(params.get("page").trim());
			} catch (NumberFormatException e) {
				page = 0;
			}
			if (page < 1) {
				return fail("页码无效: page");
			}
			return ok(page(path.endsWith("payment") ? payments : withdrawals, page, params.get("transferWay")));
		}
		return null;
	}

	/** One page of records, newest first, only those of transferWay when it is given. */
	private JSONArray page(List<JSONObject> records, int page, String transferWay) {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		// walked backwards so that, at the same time stamp, the later record comes first
		for (int i = records.size() - 1; i >= 0; i--) {
			JSONObject record = records.get(i);
			if (blank(transferWay) || transferWay.trim().equals(record.getString("transferWay"))) {
				chosen.add(record);
			}
		}
		Collections.sort(chosen, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return (b.getString("date") + " " + b.getString("time")).compareTo(a.getString("date") + " " + a.getString("time"));
			}
		});
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < chosen.size() && i < page * PAGE_SIZE; i++) {
			JSONObject record = chosen.get(i);
			list.put(new JSONObject().put("remarks", record.getString("remarks")).put("amount", record.getString("amount"))
					.put("date", record.getString("date")).put("time", record.getString("time"))
					.put("type", record.getString("type")).put("status", record.getString("status"))
					.put("transferWay", record.getString("transferWay")));
		}
		return list;
	}

	/** Records an unpaid order in the payment records. */
	private JSONObject newOrder(String prefix, BigDecimal amount, String remarks, String type) {
		Date now = new Date();
		JSONObject order = new JSONObject().put("orderId", orderId(prefix))
				.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
				.put("remarks", blank(remarks) ? "" : remarks.trim())
				.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now))
				.put("time", new SimpleDateFormat("HH:mm:ss").format(now))
				.put("type", type).put("status", "待支付").put("transferWay", ORDER_TRANSFER_WAY);
		payments.add(order);
		return order;
	}

	private String orderId(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
	}

	/** HMAC-SHA256 (hex) of the fields as sorted key=value pairs joined by "&", with the merchant's key. */
	private String sign(TreeMap<String, String> fields) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(merchant.getString("signKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private String bankName(String bankId) {
		for (int i = 0; i < banks.length(); i++) {
			if (banks.getJSONObject(i).getString("bankId").equals(bankId)) {
				return banks.getJSONObject(i).getString("bankName");
			}
		}
		return null;
	}

	/** The reason naming the blank params among names, or null when none is blank. */
	private static String missing(Map<String, String> params, String... names) {
		StringBuilder blanks = new StringBuilder();
		for (String name : names) {
			if (blank(params.get(name))) {
				blanks.append(blanks.length() > 0 ? ", " : "").append(name);
			}
		}
		return blanks.length() == 0 ? null : "参数不能为空: " + blanks;
	}

	/** Why an order is refused: a blank required param, or an amount that is no positive number; null when none. */
	private static String orderRefusal(Map<String, String> params, String... required) {
		String missing = missing(params, required);
		if (missing != null) {
			return missing;
		}
		return amount(params.get("amount")) == null ? "金额无效: amount" : null;
	}

	/** A positive amount in yuan, or null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			return amount.signum() > 0 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String bannerPath(int index) {
		return "img/banner/" + (index + 1) + ".png";
	}

	private static JSONObject ok(Object value) {
		return new JSONObject().put("isSuccess", "true").put("errorReason", "").put("returnValue", value);
	}

	private static JSONObject fail(String reason) {
		return new JSONObject().put("isSuccess", "false").put("errorReason", reason).put("returnValue", JSONObject.NULL);
	}

	private byte[] randomBytes(int n) {
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return bytes;
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static void addAll(List<JSONObject> list, JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
