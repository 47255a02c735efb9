/*
 * Each level is a fresh instance of the class LevelsList gives for its index, bound to this
 * activity and to the holder of a new view's surface; stopGame ends the previous one first.
 * Lifecycle calls pause and resume the level, open and close the DB session, and draw the test
 * version once.
 */
package com.lorrolix.antsmasher;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Random;

/**
 * The menu. Play runs the levels of LevelsList in order, each on a new GameSurfaceViewNew: a passed
 * level brings the next, a lost one, or the last one passed, brings the menu back.
 */
public class InitialView extends Activity {

	public static InitialView initialView;

	/** -1 until the server's A/B stakes have arrived, then 0 or 1. */
	public int testVersion = -1;
	public int numberOfTimesPlayed = 0;
	public boolean hasDeluxePack = false;

	GameSurfaceViewNew gameSurfaceView;
	GameSurface gameSurface;
	int currentLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialView = this;
		showMenu();
	}

	private void showMenu() {
		setContentView(R.layout.initial_view);
		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberOfTimesPlayed++;
				startLevel(0);
			}
		});
	}

	private void startLevel(int level) {
		Log.e("InitialView", "startLevel " + (level + 1));
		currentLevel = level;
		try {
			// A level class without an accessible no-argument constructor fails here, rethrown as
			// a RuntimeException.
			gameSurface = (GameSurface) LevelsList.getLevel(level).newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		gameSurface.screen = this;
		gameSurfaceView = new GameSurfaceViewNew(this);
		gameSurfaceView.setGameSurface(gameSurface);
		gameSurface.surfaceHolder = gameSurfaceView.getHolder();
		setContentView(gameSurfaceView);
	}

	/** Called on the main thread when the running level is passed or lost. */
	void levelEnded(boolean passed) {
		stopGame();
		// Indexes count from 0, so passing index numberOfLevels - 1, the last level, returns to
		// the menu.
		if (passed && currentLevel + 1 < LevelsList.numberOfLevels) startLevel(currentLevel + 1);
		else showMenu();
	}

	private void stopGame() {
		if (gameSurface == null) return;
		// This only asks the thread to stop; it may finish its current step before it exits.
		gameSurface.thread.setRunning(false);
		gameSurfaceView.stop();
		// With the field cleared, a second stopGame, as from onDestroy, does nothing.
		gameSurface = null;
	}

	public void restartNumberOfTimesPlayed() {
		numberOfTimesPlayed = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		int stakes = Constants.testStake0 + Constants.testStake1;
		if (testVersion == -1 && Constants.receivedTestVersionStakesFromSever && stakes > 0) {
			// With stakes 60 and 40 this draws from 0 to 99: 0 to 59 give version 0 and 60 to 99
			// give 1; it happens once, since testVersion then leaves -1.
			testVersion = new Random().nextInt(stakes) < Constants.testStake0 ? 0 : 1;
		}
		DB.initDBSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DB.finishDBSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused time is left out of acceleration, though the thread keeps stepping and drawing.
		if (gameSurface != null) gameSurface.paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gameSurface != null) gameSurface.paused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopGame();
	}
}
