package com.caltedex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Host stand-in: the game's servers, which are not part of this program, on this machine (the
 * hosts file in stubs/ maps their names to 127.0.0.1).
 * <ul>
 * <li>port 80, GET: the ad server (ad.example) serves the files of the folder {@link #files},
 * which the run fills, honouring "Range: bytes=N-" (a POST to such a file gets it too); the update
 * server (t.update.example) serves them the same way, over HTTPS on port 443 only;</li>
 * <li>port 80, POST /sendstat and /appload: the stats server (stats.example) decodes the SDK's
 * body encoding, keeps the text in {@link #posts} and answers {@link #statReply};</li>
 * <li>for a test, the file server can, once, send only the first {@link #stallAfter} bytes of a
 * larger file and then nothing for a minute, the connection open;</li>
 * <li>port 443, HTTPS: the shop server (shop-api.example) makes an order from the query it gets.</li>
 * </ul>
 */
public class StandInServers {
	public static volatile File files;
	public static volatile String statReply = "{\"res\":\"ok\",\"logUrl\":\"http://stats.example/sendstat\"}";
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int stallAfter = -1;
	private static boolean started;

	public static synchronized void start(File folder) throws Exception {
		files = folder;
		if (started) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StandInServers::plain);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), "stubpass".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ex -> {
			if (updateServer(ex)) {
				plain(ex);
			} else {
				shop(ex);
			}
		});
		https.start();
		started = true;
	}

	private static void plain(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(files, path);
		if ("POST".equals(ex.getRequestMethod()) && !file.isFile()) {
			posts.add(decode(ex.getRequestBody().readAllBytes()));
			send(ex, 200, statReply.getBytes("UTF-8"), 0);
			return;
		}
		if (files == null || !file.isFile() || path.contains("..") || updateServer(ex) && !(ex instanceof HttpsExchange)) {
			send(ex, 404, "not found".getBytes(), 0);
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (stallAfter >= 0 && body.length > stallAfter) {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body, 0, stallAfter);
			ex.getResponseBody().flush();
			stallAfter = -1;
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
			ex.close();
			return;
		}
		send(ex, from > 0 ? 206 : 200, body, Math.min(from, body.length));
	}

	private static boolean updateServer(HttpExchange ex) {
		return String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("t.update.example");
	}

	/** The stats body: deflated, with its first and middle bytes XORed by 0x24 and 0x11. */
	static String decode(byte[] body) {
		try {
			body[0] ^= 0x24;
			body[body.length / 2] ^= 0x11;
			Inflater inflater = new Inflater();
			inflater.setInput(body);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && inflater.needsInput()) {
					break;
				}
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "undecodable: " + e;
		}
	}

	/**
	 * GET /pay/trade_TYPE.aspx?payType=...&orderId=...&...&sign=...: the order, or a plain error
	 * text when the query lacks one of those.
	 */
	private static void shop(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String sign = q.get("sign");
		String order;
		if (sign == null || sign.isEmpty() || q.get("payType") == null || q.get("orderId") == null) {
			order = "订单参数错误";
		} else if ("weixin".equals(q.get("payType"))) {
			order = "{\"appid\":\"wxstandin\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx" + sign.substring(0, 8)
					+ "\",\"noncestr\":\"" + sign.substring(8, 16) + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000
					+ "\",\"package\":\"Sign=WXPay\",\"sign\":\"" + sign + "\"}";
		} else {
			StringBuilder b = new StringBuilder("partner=\"standin\"");
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!e.getKey().equals("sign")) {
					b.append('&').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
				}
			}
			order = b.append("&sign=\"").append(sign).append("\"&sign_type=\"MD5\"").toString();
		}
		send(ex, 200, order.getBytes("UTF-8"), 0);
	}

	private static void send(HttpExchange ex, int code, byte[] body, int from) throws java.io.IOException {
		ex.sendResponseHeaders(code, body.length == from ? -1 : body.length - from);
		OutputStream out = ex.getResponseBody();
		out.write(body, from, body.length - from);
		out.close();
	}
}
