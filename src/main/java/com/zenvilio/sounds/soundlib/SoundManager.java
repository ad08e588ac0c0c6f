/*
 * Plays one raw sound at a time: each playSound call stops and releases the previous MediaPlayer
 * before starting a new one, and the enabled flag can switch playback off.
 */
package com.zenvilio.sounds.soundlib;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundManager {
	private MediaPlayer mp = null;
	private boolean mEnabled = true;
	
	public SoundManager(boolean isEnabled) {
		mEnabled = isEnabled;
	}
	
	public boolean isEnabled() { return mEnabled; }
	public void setEnabled(boolean aVal) { mEnabled = aVal; }
	
	/**
	 * The stop and swap are done under the same lock. If create returns null or throws, mp stays
	 * null after stop.
	 */
	public void playSound(Context context, int soundID) {
		if (isEnabled()) {
			synchronized (this) {
				stop();
				try {
					MediaPlayer newMediaPlayer = MediaPlayer.create(context, soundID);
					if (newMediaPlayer != null) {
						newMediaPlayer.start();
						mp = newMediaPlayer;
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	public void stop() {
		synchronized (this) {
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
		}
	}
	
	/**
	 * Cloning is refused, so no two instances share one player.
	 */
	public Object clone () throws CloneNotSupportedException {
		throw new CloneNotSupportedException(); 
	}
	
	protected void finalize() throws Throwable {
	    super.finalize();
	    if (mp != null) {
	        mp.release();
	    }
	}
}
