/*
 * Callers set the position, then hit-test and draw from that same corner, so a rotated bitmap
 * still takes taps only in its unrotated box.
 */
package com.lorrolix.antsmasher;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An object on the game's surface: a bitmap and the position of its top-left corner.
 */
public class SurfaceBitmap {
	Bitmap bitmap;
	private int left;
	private int top;

	public void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	/** The width of what is drawn here; 0 while there is no bitmap. */
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public boolean contains(float x, float y) {
		// The right and bottom edges are excluded: a bitmap 20 px wide at left 100 takes x from
		// 100 up to, but not including, 120.
		return bitmap != null && x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
	}

	/** Draws the bitmap turned by degrees about its centre; 0 leaves it as the art is. */
	public void draw(Canvas canvas, float degrees) {
		if (bitmap == null) return;
		// save and restore keep this rotation from carrying over to the next object drawn.
		canvas.save();
		canvas.rotate(degrees, left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f);
		canvas.drawBitmap(bitmap, left, top, null);
		canvas.restore();
	}
}
