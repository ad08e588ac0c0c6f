/*
 * Checks the sound-file actions end to end: installing a sound as a ringtone, notification or
 * alarm, offering and setting it as the default, uninstalling one type, and uninstalling
 * everything from the options menu. Each test starts from a fresh activity with the media provider
 * registered and storage mounted. Actions are driven through choose, which long-presses a grid
 * button, picks a menu item and runs the pending loopers. Results are read back from the copied
 * files, the media-store rows, the system settings and the latest toast. When a sound is already
 * installed as a type, choosing that type again opens a second dialog, whose item 0 uninstalls and
 * item 1 sets the default.
 */
package com.zenvilio.sounds.soundlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;

import com.android.internal.os.BackgroundThread;
import com.android.providers.media.MediaProvider;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Install, set as default, uninstall and uninstall all, from the long press and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
	private MainActivity activity;

	@Before
	public void startOnADevice() {
		// Registering the provider under the media authority before launch lets the media scan and
		// media-store queries resolve within this test.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Storage must be mounted for installs to write; the no-storage test changes this back
		// after launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Long-presses the sound's button, picks the menu item, and lets a media scan finish. */
	private void choose(int position, int item) {
		GridView grid = activity.findViewById(R.id.GridView01);
		grid.getAdapter().getView(position, null, grid).performLongClick();
		// Item indices follow the install menu: 0 ringtone, 1 notification, 2 alarm, 3 cancel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The background looper runs first so that anything it posts back to the main looper is
		// already queued when the main looper idles.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File file(File folder, String name) {
		return new File(folder, name + ".mp3");
	}

	/** The media-store row of the file: _id, is_ringtone, is_notification, is_alarm. */
	private Cursor row(File file) {
		Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "is_ringtone", "is_notification", "is_alarm" }, "_data = ?",
				new String[] { file.getAbsolutePath() }, null);
		// Gives null when no row matches, so tests can assert that a row was removed; the cursor
		// is never closed.
		return row.moveToFirst() ? row : null;
	}

	private Uri uri(File file) {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row(file).getLong(0));
	}

	private SoundApplicationBase app() {
		return SoundApplicationBase.getInstance();
	}

	@Test
	public void installAsRingtoneCopiesTagsScansAndSetsTheDefault() throws Exception {
		choose(4, 0);
		File copy = file(app().getRingtoneFolder(), "ratsnocard");
		// Position 4 is the sound stored as ratsnocard, and its button reads "Ringtone 5", so the
		// copy's title tag is "Holiday:" followed by that label.
		assertEquals("Holiday:Ringtone 5", new Mp3File(copy).getId3v2Tag().getTitle());
		assertTrue(ShadowToast.showedToast("Sound copied"));

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set this sound as the default Ringtone?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Setting the default takes effect only after the main looper runs what the positive
		// button posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(uri(copy).toString(),
				Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		assertEquals("Ringtone set as default", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installAsAlarmFlagsTheRowAsAlarm() {
		choose(0, 2);
		Cursor row = row(file(app().getAlarmsFolder(), "merrychristmascb"));
		// Indices follow row's projection: 1 is_ringtone, 2 is_notification, 3 is_alarm, so only
		// the alarm flag is set.
		assertEquals(0, row.getInt(1));
		assertEquals(0, row.getInt(2));
		assertEquals(1, row.getInt(3));
	}

	@Test
	public void installWithoutStorageToastsTheErrorAndWritesNothing() {
		// Changed after launch, so only the install sees the storage as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(0, 0);
		assertEquals("Error: cannot access the SD card", ShadowToast.getTextOfLatestToast());
		assertFalse(file(app().getRingtoneFolder(), "merrychristmascb").exists());
	}

	@Test
	public void uninstallOneTypeRemovesItsFileAndRowOnlyOrToastsTheError() {
		choose(4, 0);
		choose(4, 1);
		choose(5, 0);
		// Sound 4 is already a ringtone, so this opens the second dialog, and item 0 uninstalls
		// only that type, leaving the notification copy and sound 5.
		choose(4, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Ringtone Uninstall Successful", ShadowToast.getTextOfLatestToast());
		File ringtone = file(app().getRingtoneFolder(), "ratsnocard");
		assertFalse(ringtone.exists());
		assertNull(row(ringtone));
		File notification = file(app().getNotificationsFolder(), "ratsnocard");
		assertTrue(notification.exists());
		assertNotNull(row(notification));
		assertNotNull(row(file(app().getRingtoneFolder(), "fallingsnow")));

		choose(5, 0);
		// The file is removed behind the app's back while its row remains, so the uninstall must
		// report failure.
		file(app().getRingtoneFolder(), "fallingsnow").delete();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Error: Ringtone Uninstall Unsuccessful", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultSetsTheInstalledFileOrToastsTheError() {
		choose(0, 1);
		// The first choose installed the notification; this one opens the second dialog, and item
		// 1 sets the default.
		choose(0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File notification = file(app().getNotificationsFolder(), "merrychristmascb");
		assertEquals(uri(notification).toString(), Settings.System.getString(
				activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		assertEquals("Default Notification Set", ShadowToast.getTextOfLatestToast());

		// With the row gone but the file still there, setting the default must fail.
		activity.getContentResolver().delete(uri(notification), null, null);
		choose(0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Error: Unable to Set DefaultNotification", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uninstallAllRemovesEverySoundAndCountsThem() {
		// AsyncTask work then runs inline on the calling thread, but its completion is still
		// posted to the main looper, hence the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		choose(0, 0);
		choose(1, 2);
		shadowOf(activity).clickMenuItem(R.id.mnuUninstallAll);
		shadowOf(Looper.getMainLooper()).idle();
		// Two files were installed, one ringtone and one alarm; the toast counts both as
		// "Ringtones".
		assertEquals("Uninstalled 2 Ringtones", ShadowToast.getTextOfLatestToast());
		assertFalse(file(app().getRingtoneFolder(), "merrychristmascb").exists());
		assertFalse(file(app().getAlarmsFolder(), "holygrail").exists());
	}
}
