/*
 * Tests GNAdLoader against a local HttpServer that records each request's query string and answers
 * with the static body. The server's URL is published through the gnadsdk.baseURL system property,
 * so the tests pass only if the loader sends its request there. Results are checked right after
 * loadAd returns, which relies on the loader calling the listener before it returns.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GNAdLoaderTest {

	private static HttpServer server;
	/**
	 * Package-visible so GNAdViewTest can set the response too; each test sets it before loading.
	 */
	static String body;
	private static String query;

	private ArrayList<GNBanner> loaded;
	private boolean failed;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/adserver/www/delivery/ms2.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Stays null when no request arrives, which is how a skipped request is detected.
				query = exchange.getRequestURI().getQuery();
				byte[] bytes = body.getBytes("UTF-8");
				// The declared length is the UTF-8 byte count, matching exactly what is written.
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.setProperty("gnadsdk.baseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/adserver/www/delivery/ms2.php");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private void load(GNAdLoader loader) {
		// Cleared so a query from an earlier load cannot satisfy later assertions; loaded and
		// failed are not reset here.
		query = null;
		loader.loadAd(new GNAdLoadEventListener() {
			@Override
			public void loadFinished(ArrayList<GNBanner> tags) {
				loaded = tags;
			}

			@Override
			public void loadFailed() {
				failed = true;
			}
		});
	}

	@Test
	public void loadsBannersWithTargeting() {
		body = "[{\"tag\":\"<a>A</a>\",\"url\":\"http://example.com/a\",\"cycle\":10000},{\"tag\":\"<a>B</a>\",\"url\":\"http://example.com/b\",\"cycle\":5000}]";
		GNAdLoader loader = new GNAdLoader();
		loader.setAppId("app1");
		loader.setTerminalKey("key1");
		loader.setGeneration(3);
		loader.setGender(2);
		loader.setLocale("ja");
		loader.setLocation("35.6,139.7");
		load(loader);

		assertFalse(failed);
		assertEquals(2, loaded.size());
		assertEquals("<a>B</a>", loaded.get(1).tag);
		assertEquals("http://example.com/b", loaded.get(1).url);
		assertEquals(5000, loaded.get(1).cycle);
		// app_id must come first while the other parameters may be in any order; wrapping in & on
		// both sides keeps "GenderID=2" from matching "GenderID=21".
		assertTrue(query, query.startsWith("app_id=app1&"));
		for(String param : new String[]{"terminal_key=key1", "GenerationID=3", "GenderID=2", "LocaleID=ja", "Location=35.6,139.7"}){
			assertTrue(query, ("&" + query + "&").contains("&" + param + "&"));
		}
	}

	@Test
	public void failsAndLeavesOutInvalidSettings() {
		// アプリIDが無ければリクエストしない
		body = "[{\"tag\":\"<a>A</a>\",\"url\":\"http://example.com/a\",\"cycle\":10000}]";
		GNAdLoader loader = new GNAdLoader();
		load(loader);
		assertTrue(failed);
		assertNull(query);

		// 空の値・2文字でない言語は送らない
		loader.setAppId("app1");
		loader.setTerminalKey("");
		loader.setLocation("");
		loader.setLocale("jpn");
		// load() leaves failed as it was, so without this the true from the first load would
		// remain.
		failed = false;
		load(loader);
		assertFalse(failed);
		// The empty terminal key, empty location and three-letter locale "jpn" are all dropped,
		// leaving only app_id.
		assertEquals("app_id=app1", query);

		// 広告が無ければ失敗
		body = "[]";
		// Body "[]" parses to zero banners, and the loader is expected to report that as a
		// failure.
		load(loader);
		assertTrue(failed);
	}
}
