/*
 * Each test builds a fresh menu with the speed increment at 0 and no stakes, then plays through
 * the menu's own button. play does the system's part for the surface and waits until the level has
 * laid out its ants. Taps are real touch events one pixel inside an object's corner, and level
 * state is read under the level's monitor wherever the game thread may be changing it.
 */
package com.lorrolix.antsmasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The menu, the levels it runs on a GameSurfaceViewNew, and the game's rules. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<InitialView> controller;
	private InitialView menu;

	@Before
	public void setUp() {
		Constants.initial_speed_increment = 0;
		Constants.receivedTestVersionStakesFromSever = false;
		controller = Robolectric.buildActivity(InitialView.class).setup();
		menu = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Clicks Play and does the host's part for the surface: created, then sized 320 x 470. */
	private GameSurface play() throws InterruptedException {
		menu.findViewById(R.id.play).performClick();
		GameSurface level = menu.gameSurface;
		SurfaceHolder holder = menu.gameSurfaceView.getHolder();
		// Every callback the view registered gets created and then changed, in that order; a width
		// of 320 makes scale 1.
		for (SurfaceHolder.Callback callback : shadowOf(menu.gameSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		}
		assertTrue(Host.waitFor(() -> {
			synchronized (level) {
				return level.antCounter > 0;
			}
		}));
		return level;
	}

	private void tap(GameSurface level, SurfaceBitmap object) {
		int x, y;
		synchronized (level) {
			x = object.getLeft() + 1;
			y = object.getTop() + 1;
		}
		menu.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private boolean menuShows() {
		return menu.findViewById(R.id.play) != null;
	}

	@Test
	public void playRunsLevel1AndEachPassedLevelBringsTheNext() throws Exception {
		GameSurface level = play();
		assertEquals(1, menu.numberOfTimesPlayed);
		assertTrue(level instanceof Level1);
		assertSame(menu.gameSurfaceView, ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0));

		// Pausing holds Level1's ants still, as the Level7 case below shows, so each tap lands
		// where its corner was read.
		controller.pause();
		for (int k = 0; k < 5; k++) for (int j = 0; j < level.numberOfAntsWithType[k]; j++) {
			int left = level.antCounter;
			tap(level, level.ants[k][j]);
			assertTrue(level.smashed[k][j]);
			assertEquals(left - 1, level.antCounter);
		}
		// The last smash passes the level; the thread then reports it, and the main looper runs
		// Level2.
		assertTrue(level.passed);
		assertTrue(Host.waitFor(() -> menu.gameSurface instanceof Level2));
		assertTrue(!level.thread.isAlive());
	}

	@Test
	public void aTappedBeeOrAnAntPastTheBottomLosesTheLevel() throws Exception {
		GameSurface level = play();
		controller.pause();
		// A tap on a bee loses at once; resume puts the activity back in its running state before
		// the second play.
		tap(level, level.bees[0]);
		assertTrue(Host.waitFor(this::menuShows));
		controller.resume();

		level = play();
		synchronized (level) {
			// A top of 471 is one pixel below the 470 px canvas, which is enough to lose on the
			// next step.
			level.ants[0][0].setPosition(140, 471);
		}
		assertTrue(Host.waitFor(this::menuShows));
		assertEquals(2, menu.numberOfTimesPlayed);
	}

	@Test
	public void levelsPlaceEachAntInItsSlotAndMoveByTheirRules() {
		for (GameSurface level : new GameSurface[] {new Level7(), new Level8(), new Level9()}) {
			// Called directly with no thread running, so updatePositions can be stepped by hand.
			level.thread.setSurfaceSize(320, 470);
			level.startPositions();
			Set<Integer> slots = new HashSet<Integer>();
			for (int k = 0; k < 5; k++) for (int j = 0; j < level.numberOfAntsWithType[k]; j++) {
				slots.add(level.antOrder[k][j]);
				// Each ant starts above the screen in its own slot: slot 2 with padding 200 puts
				// its top at -450.
				assertEquals(-50 - level.objectPadding * level.antOrder[k][j], level.ants[k][j].getTop());
			}
			assertEquals(level.antCounter, slots.size());

			if (level instanceof Level8) {
				int left = level.ants[2][2].getLeft();
				int top = level.ants[2][2].getTop();
				level.updatePositions();
				assertEquals(left, level.ants[2][2].getLeft());
				// Level8 moves this ant straight down, 3 per step.
				assertEquals(top + 3, level.ants[2][2].getTop());
			} else if (level instanceof Level9) {
				level.ants[0][0].setPosition(321, -50);
				level.ants[0][1].setPosition(-1, -50);
				level.updatePositions();
				// Past either edge, Level9 turns the ant back: from 321 it goes left to 317, and
				// from -1 it goes right to 3.
				assertEquals(-1, level.antDirection[0][0]);
				assertEquals(317, level.ants[0][0].getLeft());
				assertEquals(1, level.antDirection[0][1]);
				assertEquals(3, level.ants[0][1].getLeft());
			} else {
				// Level7 moves nothing while paused and moves again once unpaused.
				level.paused = true;
				int top = level.ants[0][0].getTop();
				level.updatePositions();
				assertEquals(top, level.ants[0][0].getTop());
				level.paused = false;
				level.updatePositions();
				assertNotEquals(top, level.ants[0][0].getTop());
			}
		}
	}

	@Test
	public void testVersionFollowsTheStakes() {
		assertEquals(-1, menu.testVersion);
		// Each row is stake0, stake1 and the expected version; with both stakes at 0 no draw
		// happens, so the version stays -1.
		int[][] stakesAndVersion = {{1, 0, 0}, {0, 1, 1}, {0, 0, -1}};
		Constants.receivedTestVersionStakesFromSever = true;
		for (int[] c : stakesAndVersion) {
			Constants.testStake0 = c[0];
			Constants.testStake1 = c[1];
			// A fresh activity is needed each time, because testVersion is chosen only while it is
			// -1.
			ActivityController<InitialView> other = Robolectric.buildActivity(InitialView.class).setup();
			assertEquals(c[2], other.get().testVersion);
			other.pause().stop().destroy();
		}
	}
}
