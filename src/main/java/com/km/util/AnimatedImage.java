package com.km.util;

import android.graphics.Bitmap;

/**
 * One run of an animation at a fixed position: each call to getNextDisplay gives the next frame,
 * until every frame has been shown once.
 */
public class AnimatedImage {
	private Bitmap[] frames;
	private int x;
	private int y;
	private int next = 0;

	public AnimatedImage(Bitmap[] frames, int x, int y) {
		this.frames = frames;
		this.x = x;
		this.y = y;
	}

	public boolean isAnimationDone() {
		return next >= frames.length;
	}

	public Bitmap getNextDisplay() {
		return frames[next++];
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
