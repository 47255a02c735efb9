/*
 * Helpers play the device's part under Robolectric: they start a data server, fake the active
 * network, and wait by polling while the main looper runs.
 */
package com.lorrolix.antsmasher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

/** The host's part, which Android and the network do on a device, for the start and the tests. */
final class Host {

	/** Starts the stand-in data server with the given config file and points the game at it. */
	static DataServer startDataServer(String config) throws IOException {
		DataServer server = new DataServer(0, Paths.get(config));
		// Later requests go to this server, since the game reads Constants.dataServerUrl at each
		// call.
		Constants.dataServerUrl = server.url();
		return server;
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// null means there is no active network, which JsonConnection treats as offline.
		shadowOf(connectivityManager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper's due work, in real time, until the condition holds or 5 s are up. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 50 ms make up the 5 s; idling the looper lets posted main-thread work,
		// such as levelEnded, run.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}
}
