/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have:
 * an in-memory SQLite table of the audio files on external storage. It answers the media scan,
 * the media-store queries of RingtoneManager and SoundFile, and deletes, as the device would.
 * It is the host's part: tests and runs register it with Robolectric.setupContentProvider.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class MediaProvider extends ContentProvider {
	private static final String AUDIO = "audio";
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " title TEXT, title_key TEXT, is_ringtone INTEGER, is_notification INTEGER,"
				+ " is_alarm INTEGER)");
		return true;
	}

	/** "scan_file": adds or updates the row of the file at path, and returns its URI. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, path, extras);
		}
		File file = new File(path);
		String folder = file.getParentFile().getName();
		String title = file.getName();
		try {
			MusicMetadataSet tags = new MyID3().read(file);
			if (tags != null && tags.merged.getSongTitle() != null) {
				title = tags.merged.getSongTitle();
			}
		} catch (Exception e) {
			// An unreadable tag leaves the file name as the title, as a scanner does.
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.Audio.AudioColumns.TITLE_KEY, title.toLowerCase());
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, folder.equals(Environment.DIRECTORY_RINGTONES));
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, folder.equals(Environment.DIRECTORY_NOTIFICATIONS));
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, folder.equals(Environment.DIRECTORY_ALARMS));
		String[] where = { path };
		long id;
		try (Cursor row = mDb.query(AUDIO, new String[] { "_id" }, "_data = ?", where, null, null, null)) {
			if (row.moveToFirst()) {
				id = row.getLong(0);
				mDb.update(AUDIO, values, "_id = ?", new String[] { String.valueOf(id) });
			} else {
				id = mDb.insert(AUDIO, null, values);
			}
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	/** Only external storage is scanned, so the internal volume has no rows. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (MediaStore.VOLUME_INTERNAL.equals(uri.getPathSegments().get(0))) {
			return new MatrixCursor(projection);
		}
		return mDb.query(AUDIO, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Ignores selection and deletes only the row whose _id is the URI's last segment, unlike
		// the platform provider, which applies the selection.
		return mDb.delete(AUDIO, "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		// Returns audio/mpeg for every URI, where the platform provider reports each item's own
		// type.
		return "audio/mpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rejects every insert, which the platform media provider accepts; here rows are added
		// only by scan_file.
		throw new UnsupportedOperationException("files are added by scan_file");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("files are updated by scan_file");
	}
}
