package com.lorrolix.antsmasher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import dataserver.DataServer;

/**
 * The start: the launcher as Android starts it, under Robolectric, with the stand-in data server
 * on loopback. Not run by the plain test command; the README's start command runs it. Each screen
 * is written as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		// Sends the app's android.util.Log output to the console.
		ShadowLog.stream = System.out;
		DataServer server = Host.startDataServer("stubs/server/dataserver/config.json");
		Host.setNetwork(true);

		Activity loadingScreen = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		Intent next;
		// Each round sleeps 100 ms of real time so background work can go on, then moves the main
		// looper's clock on 100 ms so posted and delayed tasks run; only a started activity ends
		// the loop.
		while ((next = shadowOf(loadingScreen).getNextStartedActivity()) == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		screenshot(loadingScreen, "target/loading.png");

		// Passing the captured intent gives InitialView the extras that LoadingScreen put in it.
		Activity initialView = Robolectric.buildActivity(InitialView.class, next).setup().get();
		screenshot(initialView, "target/menu.png");
		server.stop();
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels reach the bitmap because the class runs in NATIVE graphics mode.
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file);
	}
}
