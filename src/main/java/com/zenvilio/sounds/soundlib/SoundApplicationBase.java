/*
 * Abstract application class that subclasses fill with their sound names and raw resources. It
 * exposes itself through a static getInstance set in onCreate, so activities can read the list,
 * branding strings and ad key. It also locates the public ringtone, notification and alarm
 * folders, computing each once and caching it. Each lookup first finds
 * Environment.getExternalStoragePublicDirectory and the matching DIRECTORY_ constant by
 * reflection, and if that fails it falls back to a fixed subfolder of external storage.
 */
package com.zenvilio.sounds.soundlib;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class SoundApplicationBase extends Application {
	private final static String cAPI1AlarmsPath = "Alarms";
	private final static String cAPI1NotificationsPath = "Notifications";
	private final static String cAPI1RingtonePath = "Ringtones";
	private final static String cAPI8FolderMethod = "getExternalStoragePublicDirectory";
	private final static String cAPI8RingtoneFolder = "DIRECTORY_RINGTONES";
	private final static String cAPI8NotificationsFolder = "DIRECTORY_NOTIFICATIONS";
	private final static String cAPI8AlarmsFolder = "DIRECTORY_ALARMS";

	abstract public ArrayList<String> getSoundNames();

	abstract public ArrayList<Integer> getSoundResources();

	public String getRingtonePrefix() {
		return getApplicationContext().getString(R.string.TitlePrefix);
	}

	public String getRingtoneArtist() {
		return getApplicationContext().getString(R.string.ArtistName);
	}
	
	public String getAdWhirlKey() {
		return getApplicationContext().getString(R.string.AdWhirlKey);
	}

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static SoundApplicationBase mInstance = null;

	public static SoundApplicationBase getInstance() {
		return mInstance;
	}

	private File mRingtoneFolder = null;
	private File mNotificationsFolder = null;
	private File mAlarmsFolder = null;

	@Override
	public void onCreate() {
		mInstance = this;
	}

	public File getRingtoneFolder() {
		if (mRingtoneFolder == null) {
			try {
				Method m = Environment.class.getMethod(cAPI8FolderMethod,
						String.class);
				Field f = Environment.class.getField(cAPI8RingtoneFolder);
				// The field and method are static, so the object passed to get and invoke is
				// ignored.
				String subfolder = (String) f.get(this);
				mRingtoneFolder = (File) m.invoke(this, subfolder);
			} catch (Exception ex) {
				// Any reflection failure, such as the method or field not existing at run time,
				// lands here and the fallback below is used.
				mRingtoneFolder = null;
			}

			if (mRingtoneFolder == null) {
				// Fallback path: with a storage root of /sdcard this gives /sdcard/Ringtones.
				mRingtoneFolder = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						cAPI1RingtonePath);
			}
		}
		return mRingtoneFolder;
	}

	public File getNotificationsFolder() {
		if (mNotificationsFolder == null) {
			try {
				Method m = Environment.class.getMethod(cAPI8FolderMethod,
						String.class);
				Field f = Environment.class.getField(cAPI8NotificationsFolder);
				String subfolder = (String) f.get(this);
				mNotificationsFolder = (File) m.invoke(this, subfolder);
			} catch (Exception ex) {
				mNotificationsFolder = null;
			}

			if (mNotificationsFolder == null) {
				mNotificationsFolder = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						cAPI1NotificationsPath);
			}
		}
		return mNotificationsFolder;
	}

	public File getAlarmsFolder() {
		if (mAlarmsFolder == null) {
			try {
				Method m = Environment.class.getMethod(cAPI8FolderMethod,
						String.class);
				Field f = Environment.class.getField(cAPI8AlarmsFolder);
				String subfolder = (String) f.get(this);
				mAlarmsFolder = (File) m.invoke(this, subfolder);
			} catch (Exception ex) {
				mAlarmsFolder = null;
			}
			if (mAlarmsFolder == null) {
				mAlarmsFolder = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						cAPI1AlarmsPath);
			}
		}
		return mAlarmsFolder;
	}

}
