/*
 * The thread decodes the five ant bitmaps and the bee, has startPositions lay out the level, then
 * loops about every 33 ms: count unpaused time, call updatePositions, look for a loss, draw. The
 * loop, the drawing and the touch handler each hold the GameSurface monitor while they read or
 * change level state. An end is reported once, because running turns false in the same step, and
 * levelEnded is posted to the main thread.
 */
package com.lorrolix.antsmasher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * A level: ants to smash and bees to spare. A subclass lays out its objects in startPositions and
 * moves them in updatePositions, on a field 320 px wide; its thread runs it on the surface of a
 * GameSurfaceViewNew and hands the end, passed or lost, to the screen that runs it.
 */
public abstract class GameSurface implements LevelInterface {

	private static final int[] antBitmapIds = {R.drawable.ant1, R.drawable.ant2, R.drawable.ant3, R.drawable.ant4, R.drawable.ant5};

	// Defaults; each level sets its own in startPositions.
	int paceX = 3;
	int paceY = 3;
	int objectPadding = 200;

	/**
	 * Count of ants of each of the five kinds; only the first numberOfAntsWithType[k] slots of
	 * ants[k] and smashed[k] are used, so no value may exceed 10.
	 */
	int[] numberOfAntsWithType = new int[5];
	int[][] antAngle;
	int[][] antOrder;
	int[][] antDirection;
	int[] beeAngle;
	int[] beeDirection;
	int[] beeOrder;
	int numberOfBees;
	int numberOfObjects;
	/**
	 * Ants still unsmashed; each smash lowers it, and reaching 0 passes the level.
	 */
	int antCounter;
	int antWidth;

	int mCanvasWidth;
	int mCanvasHeight;
	/**
	 * Canvas width over 320: a surface 480 px wide gives 1.5.
	 */
	float scale = 1;

	Random rand = new Random();
	volatile boolean passed;
	volatile boolean paused;

	SurfaceBitmap[][] ants = new SurfaceBitmap[5][10];
	SurfaceBitmap[] bees = new SurfaceBitmap[5];
	boolean[][] smashed = new boolean[5][10];

	/** Set by the screen that runs the level. */
	InitialView screen;
	SurfaceHolder surfaceHolder;

	private long playedMillis;

	GameThread thread = new GameThread();

	public GameThread getThread() {
		return thread;
	}

	/** Seconds the level has been played, pauses left out. */
	public float acceleration() {
		return playedMillis / 1000f;
	}

	class GameThread extends Thread {
		private volatile boolean running = true;
		private boolean lost;

		public void setRunning(boolean run) {
			running = run;
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (GameSurface.this) {
				mCanvasWidth = width;
				mCanvasHeight = height;
				scale = width / 320f;
			}
		}

		@Override
		public void run() {
			Bitmap[] antBitmaps = new Bitmap[5];
			for (int k = 0; k < 5; k++) antBitmaps[k] = BitmapFactory.decodeResource(screen.getResources(), antBitmapIds[k]);
			Bitmap beeBitmap = BitmapFactory.decodeResource(screen.getResources(), R.drawable.bee);
			antWidth = antBitmaps[0].getWidth();
			synchronized (GameSurface.this) {
				startPositions();
				// startPositions must have put a SurfaceBitmap in every used slot of ants and
				// bees, or this throws; until the bitmaps are attached, contains and draw treat
				// the objects as empty.
				for (int k = 0; k < 5; k++) for (int j = 0; j < numberOfAntsWithType[k]; j++) ants[k][j].bitmap = antBitmaps[k];
				for (int l = 0; l < numberOfBees; l++) bees[l].bitmap = beeBitmap;
			}

			long last = System.currentTimeMillis();
			while (running) {
				long now = System.currentTimeMillis();
				synchronized (GameSurface.this) {
					// Wall time is added only while not paused, so 2 s spent paused leaves
					// acceleration where it was.
					if (!paused) playedMillis += now - last;
					updatePositions();
					for (int k = 0; k < 5; k++) for (int j = 0; j < numberOfAntsWithType[k]; j++)
						if (!smashed[k][j] && ants[k][j].getTop() > mCanvasHeight) lost = true;
					if (passed || lost) {
						Log.e("GameSurface", passed ? "level passed" : "level lost");
						running = false;
						handEnd(passed);
					}
				}
				last = now;

				// lockCanvas may return null while the surface is not ready; that frame is then
				// skipped, but the step still counts.
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					try {
						synchronized (GameSurface.this) {
							drawFrame(canvas);
						}
					} finally {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					Thread.sleep(33);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void drawFrame(Canvas canvas) {
			canvas.drawColor(0xFFE8E2C8);
			for (int k = 0; k < 5; k++) for (int j = 0; j < numberOfAntsWithType[k]; j++)
				if (!smashed[k][j]) ants[k][j].draw(canvas, antAngle[k][j]);
			for (int l = 0; l < numberOfBees; l++) bees[l].draw(canvas, 0);
		}

		private void handEnd(final boolean levelPassed) {
			screen.runOnUiThread(new Runnable() {
				public void run() {
					screen.levelEnded(levelPassed);
				}
			});
		}

		/** A tap on a bee loses the level; one on an ant smashes it, and the last one passes it. */
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() != MotionEvent.ACTION_DOWN) return true;
			synchronized (GameSurface.this) {
				// Bees are checked first, so a tap where a bee overlaps an ant loses rather than
				// smashes.
				for (int l = 0; l < numberOfBees; l++) {
					if (bees[l].contains(e.getX(), e.getY())) {
						lost = true;
						return true;
					}
				}
				for (int k = 0; k < 5; k++) for (int j = 0; j < numberOfAntsWithType[k]; j++) {
					if (!smashed[k][j] && ants[k][j].contains(e.getX(), e.getY())) {
						smashed[k][j] = true;
						antCounter--;
						if (antCounter == 0) passed = true;
						// One ant per tap: the first unsmashed hit, in kind order and then slot
						// order.
						return true;
					}
				}
			}
			return true;
		}
	}
}
