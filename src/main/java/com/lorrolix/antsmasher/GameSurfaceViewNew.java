/*
 * A SurfaceView that passes surface size, creation and touch events to the thread of an injected
 * GameSurface. Call setGameSurface before the surface is created or touched, since surfaceCreated
 * and onTouchEvent use it without a null check.
 */
package com.lorrolix.antsmasher;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceViewNew extends SurfaceView implements SurfaceHolder.Callback {

	private GameSurface gameSurface;

	public void setGameSurface(GameSurface gameSurface) {
		this.gameSurface = gameSurface;
	}
	
	public GameSurfaceViewNew(Context context) {
		super(context);
		// Registering itself makes the holder invoke the surface callbacks below.
		getHolder().addCallback(this);

		Log.e("GameSurfaceViewNew", "GameSurfaceViewNew New Game TEST B");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		
		// A size change that arrives before setGameSurface is dropped.
		if (gameSurface != null)
		{
			gameSurface.thread.setSurfaceSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Starting a thread twice throws; the exception is ignored
		try {
			if (!gameSurface.thread.isAlive()) {
				gameSurface.thread.start();
			}
		} catch (IllegalThreadStateException itse) {

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Called when the user touches the screen
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return gameSurface.thread.onTouchEvent(e);
	}

	public void stop() {
		try {
			Log.e("GameSurfaceView", "try stop");
			if (gameSurface != null) {
				Log.e("GameSurfaceView", "if gameSurface != null");
				// join waits with no timeout until the game thread finishes; an interrupt ends the
				// wait silently.
				gameSurface.thread.join();
				Log.e("GameSurfaceView", "gameSurface.thread.join");
			}
		} catch (InterruptedException e) {

		}
	}

	public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
		 gameSurface.getThread().setSurfaceSize(surfaceWidth, surfaceHeight);
	}
}
