package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A sound resource, loaded for playing.
 */
public class AudioClip {
	private MediaPlayer player;

	public AudioClip(Context context, int resId) {
		player = MediaPlayer.create(context, resId);
	}
}
