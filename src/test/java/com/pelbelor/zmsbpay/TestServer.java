package com.pelbelor.zmsbpay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loopback HTTP server that answers the app's posts with the JSON set for each path, and keeps
 * the form params last posted to each path. While it runs, server.url points the app at it.
 */
public class TestServer implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, String>> posted = new ConcurrentHashMap<String, Map<String, String>>();

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(1);
				posted.put(path, parseForm(readAll(exchange.getRequestBody())));
				String answer = answers.get(path);
				byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		System.setProperty("server.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/");
	}

	/** Answers path (no leading "/") with this JSON from now on. */
	public TestServer answer(String path, String json) {
		answers.put(path, json);
		return this;
	}

	/** The form params last posted to path, or null when nothing was posted there. */
	public Map<String, String> posted(String path) {
		return posted.get(path);
	}

	public static String ok(String returnValue) {
		return "{\"isSuccess\":\"true\",\"returnValue\":" + returnValue + "}";
	}

	public static String fail(String errorReason) {
		return "{\"isSuccess\":\"false\",\"errorReason\":\"" + errorReason + "\"}";
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty("server.url");
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until the loader threads of page (its anonymous classes) have ended, then runs what they posted. */
	public static void waitForLoad(final Class<?> page) throws Exception {
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith(page.getName() + "$")) {
					return false;
				}
			}
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
