/*
 * Each test starts LoadingScreen under Robolectric with a connected network and fresh ad lists,
 * then checks which activity it starts and what the config left in Constants and in the
 * preferences. The server is started from the config file, stopped to make it unreachable, or
 * given a copy with one key renamed.
 */
package com.lorrolix.antsmasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import dataserver.DataServer;

/** LoadingScreen fetching the config from the stand-in data server, as the game launches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static final String CONFIG = "stubs/server/dataserver/config.json";
	private DataServer server;

	@Before
	public void setUp() {
		Constants.receivedTestVersionStakesFromSever = false;
		// Fresh lists, so the sizes checked count only this test's config.
		Constants.interstitialsList = new ArrayList<Ads>();
		Constants.bannersList = new ArrayList<Ads>();
		Host.setNetwork(true);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private static String nextActivity(LoadingScreen loadingScreen) {
		// Reading the next started activity also consumes it, so each call sees only starts made
		// after the last read.
		android.content.Intent next = shadowOf(loadingScreen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theConfigFillsTheSettingsAndTheMenuStartsEarly() throws Exception {
		server = Host.startDataServer(CONFIG);
		LoadingScreen loadingScreen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		assertTrue(Host.waitFor(() -> Constants.receivedTestVersionStakesFromSever));
		// The menu starts shortly after the config arrives, well before the 3 s fallback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(InitialView.class.getName(), nextActivity(loadingScreen));

		assertEquals(2, Constants.interstitialsList.size());
		assertEquals(30, Constants.interstitialsList.get(1).stake);
		assertEquals("house", Constants.bannersList.get(0).name);
		assertEquals("0.99", loadingScreen.products.get(0).price);
		assertEquals(60, Constants.testStake0);
		assertEquals(40, Constants.testStake1);
		assertEquals("2026-12-01", Constants.lastTestStakeDate);
		SharedPreferences appData = loadingScreen.getSharedPreferences("AppData", 0);
		// The stakes are also saved in the AppData preferences.
		assertEquals(60, appData.getInt("lastABTestingStakeTestA", 0));
		assertEquals(40, appData.getInt("lastABTestingStakeTestB", 0));
	}

	@Test
	public void withTheServerOutOfReachTheMenuStartsAfterThreeSeconds() throws Exception {
		server = Host.startDataServer(CONFIG);
		server.stop();
		server = null;
		LoadingScreen loadingScreen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		// Each round sleeps 20 ms of real time so the failed request can finish, then advances the
		// looper 100 ms; nothing may start before 3 s.
		for (int ms = 100; ms < 3000; ms += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertNull(nextActivity(loadingScreen));
		}
		// This step reaches 3000 ms, when the fallback starts the menu without any stakes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(InitialView.class.getName(), nextActivity(loadingScreen));
		assertFalse(Constants.receivedTestVersionStakesFromSever);
	}

	@Test
	public void leavingTheLoadingScreenAndComingBackStillMovesOn() throws Exception {
		server = Host.startDataServer(CONFIG);
		server.stop();
		server = null;
		ActivityController<LoadingScreen> loadingScreen = Robolectric.buildActivity(LoadingScreen.class).setup().pause().stop();
		// Four seconds pass while the screen is stopped and nothing starts, so time away does not
		// count toward the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(nextActivity(loadingScreen.get()));
		loadingScreen.restart().resume();
		// After coming back, a full 3 s wait, plus 100 ms, is needed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(InitialView.class.getName(), nextActivity(loadingScreen.get()));
	}

	/** Starts the loading screen with the server answering the config with target replaced. */
	private void startWithTheConfigChanged(String target, String replacement) throws Exception {
		Path config = Files.createTempFile("config", ".json");
		// Renaming a key hides that part of the config from the reader.
		Files.writeString(config, Files.readString(Paths.get(CONFIG)).replace(target, replacement));
		server = Host.startDataServer(config.toString());
		Robolectric.buildActivity(LoadingScreen.class).setup();
	}

	@Test
	public void anIncompleteAnswerLeavesTheFlagFalse() throws Exception {
		// Without banners, the interstitials are still read, but the flag stays false.
		startWithTheConfigChanged("\"banners\"", "\"other\"");
		assertTrue(Host.waitFor(() -> Constants.interstitialsList.size() == 2));
		assertTrue(Constants.bannersList.isEmpty());
		assertFalse(Constants.receivedTestVersionStakesFromSever);

		server.stop();
		// setUp is rerun by hand to reset the lists and the flag between the two halves.
		setUp();
		// Without testA, the banners are still read, and the flag again stays false.
		startWithTheConfigChanged("\"testA\"", "\"other\"");
		assertTrue(Host.waitFor(() -> Constants.bannersList.size() == 1));
		assertFalse(Constants.receivedTestVersionStakesFromSever);
	}
}
