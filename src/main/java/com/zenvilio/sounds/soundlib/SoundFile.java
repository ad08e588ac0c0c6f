/*
 * Copies one raw audio resource to external storage as an mp3 in a per-type folder supplied by
 * SoundApplicationBase. It rewrites the copy's ID3 title, asks the media scanner to index the
 * file, and then offers to make it the system default for that type. A type counts as installed
 * exactly when its file exists. Uninstalling deletes the file and removes the matching media-store
 * entries. The Context is used for toasts and dialogs, and mMediaScanner is shared between
 * requestMediaScan and its callbacks.
 */
package com.zenvilio.sounds.soundlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class SoundFile {
	public enum ringtoneType {
		Ringtone,
		Notification,
		Alarm,
	}
	private Context mContext;
	private int mResourceId;
	private String mName;
	private String mTitle;
	/**
	 * Upper bound on the repeated media-store deletes in uninstall.
	 */
	private final int cMaxRemoveRetries = 10;
	/**
	 * Assigned by requestMediaScan and read inside its client callbacks; a later scan replaces it.
	 */
	MediaScannerConnection mMediaScanner = null;
	
	public SoundFile(Context context, String title, int resource) {
		mContext = context;
		// The resource entry name is the file's base name, so entry "bell" becomes "bell.mp3" in
		// each type folder.
		mName = context.getResources().getResourceEntryName(resource);
		mResourceId = resource;
		mTitle = title;
	}
	
	public String getName() { return mName; }
	public int getResource() { return mResourceId; }
	public String getTitle() { return mTitle; }
	private Context getContext() {
		return mContext;
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount returns false because files must be
	 * written.
	 */
	private static boolean ExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	

	/**
	 * Succeeds if the folder already exists or mkdirs leaves it existing; on failure it shows a
	 * toast and returns false.
	 */
	private boolean createFolder(ringtoneType type) {
		boolean ret = false;
		if (!ExternalStorageAvailable()) {
			Toast.makeText(getContext(), getContext().getString(R.string.error_sd_access), Toast.LENGTH_SHORT).show();
		}
		else {
			File folder = getFolder(type);
			if (folder.exists()) {
				ret = true;
			} else {
				folder.mkdirs();
				ret = folder.exists();
				if (!folder.exists()) {
					Toast.makeText(getContext(), "Cannot access " + folder.getPath(), Toast.LENGTH_SHORT).show();
					ret = false;
				}
			}
		}
		return ret;
	}
	
	/**
	 * An existing file returns true with no copy, tagging or scan. Otherwise the whole raw
	 * resource is read into one buffer sized by available() and written out.
	 */
	private boolean saveToSD(ringtoneType asType) {
		boolean result = true;
		if (! createFolder(asType)) {
			result = false;
		} else {
			File outFile = getFile(asType);
			if (outFile.exists()) {
				result = true;
			} else {
				InputStream fIn = getContext().getResources().openRawResource(getResource());
				byte[]buffer = null;
				try {
					int size = fIn.available();
					buffer = new byte[size];
					fIn.read(buffer);
					fIn.close();
			
				} catch (IOException e) {
					Toast.makeText(getContext(), getContext().getString(R.string.error_ringtone_read), Toast.LENGTH_SHORT).show();
					return false;
				}
				FileOutputStream save = null;
				try {
					save = new FileOutputStream(outFile);
					save.write(buffer);
					save.flush();
					save.close();
				} catch (Exception e) {
					try {
						if (save != null) save.close();
					} catch (IOException closeError) {
					}
					// a partly written copy must not count as installed
					outFile.delete();
					Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Whether the file exists decides the result. The delete in the catch above makes
				// a failed write report false here.
				if (!outFile.exists()) {
					result = false;
					Toast.makeText(getContext(), getContext().getString(R.string.error_file_copy), Toast.LENGTH_SHORT).show();
				} else {
					result = true;
					// Tags are rewritten before the scan is requested, so the scanner indexes the
					// prefixed title.
					saveMP3Tags(asType);
					Toast.makeText(getContext(), getContext().getString(R.string.success_copy), Toast.LENGTH_SHORT).show();
					requestMediaScan(outFile, asType);
				}
			}
		}
		return result;
	}
	
	/**
	 * Choosing Yes passes the scanner's Uri straight to setAsRingtone, skipping the media-store
	 * lookup.
	 */
	private void promptMakeDefault(final Uri ringtoneUri, final ringtoneType type) {
		AlertDialog.Builder defaultBuilder = new AlertDialog.Builder(getContext());
		defaultBuilder
			.setMessage(String.format(getContext().getString(R.string.default_set_default_request_format), type.toString()))
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					setAsRingtone(ringtoneUri, type);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();	
				}
			});
		AlertDialog defaultAlert = defaultBuilder.create();
		defaultAlert.show();
	} 
	
	private void requestMediaScan(final File file, final ringtoneType type) {
		// A Handler built with no Looper binds to the calling thread's looper, so this must run on
		// a thread that has one, such as the UI thread.
		final Handler mHandler = new Handler();
		mMediaScanner = new MediaScannerConnection(getContext(), 
				new MediaScannerConnection.MediaScannerConnectionClient() { 
					public void onMediaScannerConnected() { 
						mMediaScanner.scanFile(file.getAbsolutePath(), null); 
					} 
					public void onScanCompleted(String path, final Uri ringtoneUri) { 
						// Callbacks for other paths are ignored, and the connection is dropped
						// only once this file's scan reports back.
						if (path.equals(file.getAbsolutePath())) {
							// the scan callback runs off the UI thread, so the prompt is posted back to it
							mHandler.post(new Runnable() {
								public void run() {
									promptMakeDefault(ringtoneUri, type);
								}
							});
							mMediaScanner.disconnect(); 
						} 
					} 
				}); 
		mMediaScanner.connect(); 
	}
	
	private String getFullTitle() {
		// For example, prefix "Zen" and title "Bell" give "Zen:Bell".
		return SoundApplicationBase.getInstance().getRingtonePrefix() + ":" + getTitle();
	}
	
	/**
	 * Gets the media-store _ID of the row whose DATA equals this file's absolute path. It then
	 * walks the RingtoneManager cursor for the type, counting rows until column 0 equals that id,
	 * and the row index goes to getRingtoneUri. If id 42 sits on the third row, found is 2.
	 * Returns null when the file is not indexed or not listed for that type.
	 */
	private Uri getUriFromMediaStore(ringtoneType ofType) {
        int found = -1;
        int index = 0;
        
		RingtoneManager rm = new RingtoneManager(getContext());
		rm.setType(mapRingtoneType(ofType));
		Cursor ringtoneCursor = rm.getCursor(); 

		Uri ringtoneUri = null;

        Uri ringUri = MediaStore.Audio.Media.getContentUri("external");
		Cursor cursor = getContext().getContentResolver().query(ringUri, new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,  MediaStore.Audio.Media._ID }, MediaStore.MediaColumns.DATA + " = ?",
                new String[] { getFile(ofType).getAbsolutePath() }, null);
		
		if (cursor != null && cursor.moveToFirst()) { 
			int id = cursor.getInt(2);
			if (ringtoneCursor.moveToFirst()) { 
				do { 
					int lid = ringtoneCursor.getInt(0); 
					if (id == lid) {
						found = index;
						break;
					}
					++index;
				} while (ringtoneCursor.moveToNext());
			}
			if (found >= 0) { 
				ringtoneUri = rm.getRingtoneUri(found);
			}
		} else {
            ringtoneUri = null;
        }
		// The ringtone cursor is closed on every path; the query cursor only when the query
		// returned one.
		ringtoneCursor.close();
		if (cursor != null) {
			cursor.close();
		}
		return ringtoneUri;
	}
	
	/**
	 * True if the file exists for any of the three types.
	 */
	public boolean isInstalled() {
		return  isInstalled(ringtoneType.Ringtone) ||
				isInstalled(ringtoneType.Notification) ||
				isInstalled(ringtoneType.Alarm);
	}
	
	public boolean isInstalled(ringtoneType asType) {
		return getFile(asType).exists();
	}
	
	private File getFolder(ringtoneType type) {
		File ret = null;
		switch (type) {
		case Ringtone: 
			ret = SoundApplicationBase.getInstance().getRingtoneFolder();
			break;
		case Notification:
			ret = SoundApplicationBase.getInstance().getNotificationsFolder();
			break;
		case Alarm:
			ret = SoundApplicationBase.getInstance().getAlarmsFolder();
			break;
		}
		return ret;
	}
	
	/**
	 * The path depends only on the type folder and the entry name, never on the title.
	 */
	private File getFile(ringtoneType asType) {
		return new File(getFolder(asType), mName + ".mp3");	
	}
	
	public void install(ringtoneType asType) {
		if (! isInstalled(asType)) {
			saveToSD(asType);
		}
	}
	
	private int mapRingtoneType(ringtoneType type) {
		int retType = RingtoneManager.TYPE_RINGTONE;
		switch (type) {
		case Ringtone: retType = RingtoneManager.TYPE_RINGTONE; break;
		case Notification: retType = RingtoneManager.TYPE_NOTIFICATION; break;
		case Alarm: retType = RingtoneManager.TYPE_ALARM; break;
		}
		return retType;
	}
	
	private void notifyRingtoneSet(ringtoneType ofType) {
		String msg = "";
		switch (ofType) {
		case Ringtone: msg = getContext().getString(R.string.ringtone); break;
		case Notification : msg = getContext().getString(R.string.notification); break;
		case Alarm : msg = getContext().getString(R.string.alarm); break;
		}
		// The localized type name fills the placeholder in the default_set_text format.
		msg = String.format(getContext().getString(R.string.default_set_text), msg);
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null Uri triggers a media-store lookup. Returns false if that lookup finds nothing or if
	 * setting the default throws, and true only after the default is written and the toast shown.
	 */
	public boolean setAsRingtone(Uri ringtoneUri, ringtoneType ofType) {
		boolean ret = false;
		
		if (ringtoneUri == null) {
			ringtoneUri = getUriFromMediaStore(ofType);
		}
		if (ringtoneUri != null) {
			try {
				RingtoneManager.setActualDefaultRingtoneUri(getContext(), mapRingtoneType(ofType), ringtoneUri);
				notifyRingtoneSet(ofType);
				ret = true;
			} catch (Exception e) {
				ret = false;
			}
		}
		
		return ret;
	}	
	
	/**
	 * Tags go to a temp file, and the original is then replaced by it. Any exception is only
	 * logged under "SLIB" and does not change saveToSD's result.
	 */
	private void saveMP3Tags(ringtoneType ofType) {
		try {
			File srcFile = getFile(ofType);
	        MyID3 id3 = new MyID3();
			MusicMetadataSet src_set = id3.read(srcFile);
	        MusicMetadata metadataToWrite; 
	        if (src_set != null)
	                metadataToWrite = src_set.merged;
	        else
	                metadataToWrite = MusicMetadata.createEmptyMetadata();
	        metadataToWrite.setSongTitle(getFullTitle());

	        // The temp file is created in the same folder, so renameTo stays within one directory.
	        File dstFile = File.createTempFile("temp", "mp3", srcFile.getParentFile());
	        new MyID3().write(srcFile, dstFile, src_set, metadataToWrite);
	        srcFile.delete();
	        dstFile.renameTo(srcFile);
		} catch (Exception e) {
			Log.e("SLIB", String.valueOf(e.getMessage()));
		}
	}
	
	public boolean uninstall() {
		// Each uninstall call is the left operand of ||, so all three types are processed even
		// after one succeeds. The result is true if any of them returned true.
		boolean ret = uninstall(ringtoneType.Ringtone);
		ret = uninstall(ringtoneType.Notification) || ret;
		ret = uninstall(ringtoneType.Alarm) || ret;
		return ret;
	}
		
	/**
	 * Returns false when the type is not installed. Otherwise it deletes the file and then keeps
	 * deleting whatever media-store entry the lookup finds, until the lookup returns null or
	 * cMaxRemoveRetries (10) passes have run, which also clears duplicate entries.
	 */
	public boolean uninstall(ringtoneType asType) {
		boolean ret = false;
		if (isInstalled(asType)) {
			ret = true;
			File ringtoneFile = getFile(asType);
			try {
				if (ringtoneFile.exists()) {
					ringtoneFile.delete();
				}
			} catch (Exception e) {
				ret = false;
			}
			int count = 0;
			Uri ringtoneUri;
			try {
				do {
					ringtoneUri = getUriFromMediaStore(asType);
					if (ringtoneUri != null) {
						getContext().getContentResolver().delete(ringtoneUri, null, null);
					}
					++count;
				} while (ringtoneUri != null && count < cMaxRemoveRetries);
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}

}
