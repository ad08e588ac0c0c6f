/*
 * Prints each grid button's label between brackets, and then the title and message of the last
 * dialog shown, such as the first-run instructions, so that a run shows on the console what a
 * first launch would display.
 */
package com.zenvilio.sounds.soundlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric, as a device would: the media provider stand-in is
 * registered, external storage is mounted, and MainActivity is launched through the manifest.
 * Run with "mvn -B test -Dtest=StartApp"; it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Started " + activity.getTitle());
		GridView grid = activity.findViewById(R.id.GridView01);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  [" + ((Button) grid.getAdapter().getView(i, null, grid)).getText() + "]");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog gives null when no dialog has been shown, so nothing is printed
		// then.
		if (dialog != null) {
			System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}
}
