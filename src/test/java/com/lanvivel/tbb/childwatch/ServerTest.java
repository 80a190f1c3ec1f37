/*
 * Base for Robolectric tests that talk to a MockWebServer. Before each test it starts the server
 * and points Constant.SERVER_URL at it, and after each test it shuts the server down. Subclasses
 * set activity, queue replies with answer and click views. idle runs work waiting on the main
 * looper, await waits for async results, and takeForm reads back what was posted.
 */
package com.lanvivel.tbb.childwatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

public abstract class ServerTest {

	protected final MockWebServer server = new MockWebServer();
	protected Activity activity;

	@Before
	public void startServer() throws Exception {
		server.start();
		// SERVER_URL is a plain static, so this must be redone per test with the new port.
		Constant.SERVER_URL = "http://" + server.getHostName() + ":" + server.getPort();
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	protected void answer(String json) {
		// Replies are served in queue order, one per request.
		server.enqueue(new MockResponse().setBody(json));
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		// Robolectric holds posted main-thread work until the looper is idled, so this makes the
		// click's effects visible.
		idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers come on other threads. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 tries of 10 ms, about five seconds. Idling each time lets callbacks that were
		// posted back to the main thread run. The final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String takeForm() throws Exception {
		Map<String, String> fields = new TreeMap<>();
		// takeRequest blocks until a request arrives. Each field is split at its first =, and only
		// the value is URL-decoded. TreeMap sorts by name, so toString gives a fixed order such as
		// {imei=..., watchPhone=...}.
		for (String pair : server.takeRequest().getBody().readUtf8().split("&")) {
			fields.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=", ""), "UTF-8"));
		}
		return fields.toString();
	}
}
