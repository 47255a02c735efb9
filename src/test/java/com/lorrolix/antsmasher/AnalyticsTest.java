/*
 * Each test starts the data server from the config file, which points Constants.dataServerUrl at
 * it, and stops it afterwards. The preferences file opened in setUp keeps payloads for later as
 * JSONObjectToSendLater1 to n, together with their count. Starting and stopping the menu brackets
 * a DB session whose end sends one payload, so the tests wait on the server's received list or on
 * the kept count.
 */
package com.lorrolix.antsmasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.HashMap;

import dataserver.DataServer;

/** DB and DBConnection posting InitialView's session to the stand-in data server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private DataServer server;
	private SharedPreferences kept;

	@Before
	public void setUp() throws Exception {
		// The flag is static and shared between tests, and DB records nothing while it is false.
		Constants.antsmasher = true;
		server = Host.startDataServer("stubs/server/dataserver/config.json");
		kept = RuntimeEnvironment.getApplication().getSharedPreferences("RevMobDB", 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void startAndStopTheMenu() {
		Robolectric.buildActivity(InitialView.class).setup().pause().stop().destroy();
	}

	/** Keeps count payloads {"old":1} and on, as DBConnection keeps them while offline. */
	private void keepOldPayloads(int count) {
		SharedPreferences.Editor editor = kept.edit();
		// Keys count from 1, so a count of n means keys 1 to n are in use.
		for (int i = 1; i <= count; i++) editor.putString("JSONObjectToSendLater" + i, "{\"old\":" + i + "}");
		editor.putInt("numberOfJSONObjectsToSendLater", count).commit();
	}

	@Test
	public void startAndStopPostTheSessionWithItsEvents() throws Exception {
		Host.setNetwork(true);
		ActivityController<InitialView> menu = Robolectric.buildActivity(InitialView.class).setup();
		DB.dbConnection("smash");
		DB.dbConnection("smash");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mode", "Classic");
		DB.dbConnection("level", "3", map);
		menu.get().numberOfTimesPlayed = 2;
		menu.pause().stop();

		// Stopping the menu ends the session and posts exactly one payload, holding both smash
		// events and the level event.
		assertTrue(Host.waitFor(() -> server.received.size() == 1));
		JsonObject payload = server.received.get(0);
		assertTrue(payload.has("session"));
		assertEquals(2, payload.getAsJsonArray("smash").size());
		// The level and default fields arrive as JSON strings nested in the payload, so each is
		// parsed a second time.
		JsonObject level = JsonParser.parseString(payload.get("level").getAsString()).getAsJsonObject();
		assertEquals("3", level.get("level").getAsString());
		assertEquals("Classic", level.get("mode").getAsString());
		JsonObject defaults = JsonParser.parseString(payload.get("default").getAsString()).getAsJsonObject();
		assertEquals("2", defaults.get("numberOfTimesPlayed").getAsString());
		assertEquals("1.0", defaults.get("appVersion").getAsString());
		assertEquals("false", defaults.get("hasProduct").getAsString());
		assertEquals(0, menu.get().numberOfTimesPlayed);

		// A start 125.4 s ago gives 125, so the length counts whole seconds.
		assertEquals(125f, DB.calculateSessionLength(new Date(System.currentTimeMillis() - 125400)), 0f);

		// After more than a second's pause, the next session still reports "0.0": its length
		// starts fresh rather than carrying on from the last one.
		Thread.sleep(1100);
		startAndStopTheMenu();
		assertTrue(Host.waitFor(() -> server.received.size() == 2));
		assertEquals("0.0", server.received.get(1).get("session").getAsString());
	}

	@Test
	public void anOfflinePayloadIsKeptThenSentWithTheNetworkBack() throws Exception {
		Host.setNetwork(false);
		startAndStopTheMenu();
		// While offline, the session's payload is kept under key 1 instead of being posted.
		assertTrue(Host.waitFor(() -> kept.getInt("numberOfJSONObjectsToSendLater", 0) == 1));
		JsonObject offline = JsonParser.parseString(kept.getString("JSONObjectToSendLater1", "")).getAsJsonObject();
		assertTrue(offline.has("session"));

		Host.setNetwork(true);
		startAndStopTheMenu();
		// With the network back, the next session posts both the kept payload and its own, and the
		// count drops to 0.
		assertTrue(Host.waitFor(() -> server.received.size() == 2 && kept.getInt("numberOfJSONObjectsToSendLater", -1) == 0));
		assertTrue(server.received.contains(offline));
	}

	@Test
	public void aSentPayloadLeavesTheOthersKeptInOrder() throws Exception {
		Host.setNetwork(true);
		keepOldPayloads(3);

		// Sending the payload equal to old 1 removes it and moves old 2 and old 3 down to keys 1
		// and 2.
		new DBConnection().jsonConnect(new JSONObject("{\"old\":1}"), Robolectric.buildActivity(InitialView.class).create().get());
		assertTrue(Host.waitFor(() -> kept.getInt("numberOfJSONObjectsToSendLater", 0) == 2));
		assertEquals("{\"old\":2}", kept.getString("JSONObjectToSendLater1", null));
		assertEquals("{\"old\":3}", kept.getString("JSONObjectToSendLater2", null));
	}

	@Test
	public void moreThanThirtyKeptPayloadsAreDropped() throws Exception {
		Host.setNetwork(false);
		// With 31 payloads kept, the next offline save starts over at key 1 with a count of 1, and
		// key 31 is cleared.
		keepOldPayloads(31);

		startAndStopTheMenu();
		assertTrue(Host.waitFor(() -> kept.getString("JSONObjectToSendLater1", "").contains("session")));
		assertEquals(1, kept.getInt("numberOfJSONObjectsToSendLater", 0));
		assertEquals("", kept.getString("JSONObjectToSendLater31", null));
	}
}
