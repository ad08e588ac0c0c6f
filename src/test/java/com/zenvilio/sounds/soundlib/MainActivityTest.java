/*
 * Drives MainActivity under Robolectric and checks what a user sees and triggers: a grid of 42
 * labelled sound buttons and an ad view, an instructions dialog shown only on the first launch,
 * one live MediaPlayer at a time, the long-press install menu, and the options menu's dialogs and
 * support mail. Each test builds its own activity with setup(), which takes it through create,
 * start and resume. Buttons are reached through the button helper, and dialogs through
 * ShadowAlertDialog.getLatestAlertDialog, so each assertion is about the dialog shown most
 * recently.
 */
package com.zenvilio.sounds.soundlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Launch, first-run instructions, playback, the install menu, the options menu and the ad. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Asks the grid's adapter for a new view at position, passing no view to recycle, so each call
	 * returns a separate Button; performClick and performLongClick on it reach whatever listeners
	 * the adapter attached there.
	 */
	private static Button button(MainActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.GridView01);
		return (Button) grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void launchShowsOneButtonPerSoundAndTheAd() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.GridView01);
		// Labels are one-based: position 0 shows "Ringtone 1" and position 41 shows "Ringtone 42".
		assertEquals(42, grid.getAdapter().getCount());
		for (int i = 0; i < 42; i++) {
			assertEquals("Ringtone " + (i + 1), button(activity, i).getText().toString());
		}
		LinearLayout ad = activity.findViewById(R.id.layout_ad);
		assertTrue(ad.getChildAt(0) instanceof AdWhirlLayout);
		// The ad view must be 52 dp tall, rounded to pixels: at density 1.5, 52 * 1.5 + 0.5 =
		// 78.5, which truncates to 78 px; at density 2 it is 104 px.
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (52 * density + 0.5f), ad.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void instructionsOpenOnTheFirstLaunchOnly() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.instructions), shadowOf(dialog).getMessage().toString());
		// The first launch must also store the flag, or the second launch below would show the
		// dialog again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.instructions_shown), false));

		// A second activity in the same test shares the first one's preferences, so it finds the
		// flag set; assertSame passes only if no newer dialog was shown.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tapPlaysThatSoundStopsTheLastAndPauseStops() {
		// Gives every data source a 300 ms length and no preparation delay, so any sound the
		// activity loads can prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Shadows are collected in creation order, so players.get(0) belongs to the first tap and
		// players.get(1) to the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		button(controller.get(), 0).performClick();
		assertEquals(com.zenvilio.sounds.jjlovetone.R.raw.merrychristmascb, players.get(0).getSourceResId());
		assertEquals(State.STARTED, players.get(0).getState());

		button(controller.get(), 1).performClick();
		assertEquals(com.zenvilio.sounds.jjlovetone.R.raw.holygrail, players.get(1).getSourceResId());
		// END means released: a tap on another sound releases the player that was playing before
		// the new one starts.
		assertEquals(State.END, players.get(0).getState());
		assertEquals(State.STARTED, players.get(1).getState());

		// Pausing the activity must release the player that is still playing.
		controller.pause();
		assertEquals(State.END, players.get(1).getState());
	}

	@Test
	public void longPressOpensTheInstallMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		button(activity, 2).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Position 2 is the third sound, so its menu title is "Ringtone 3"; the item order
		// asserted here is the one SoundFileTest relies on when it picks items by index.
		assertEquals("Ringtone 3", menu.getTitle().toString());
		String[] items = { "Install Ringtone", "Install Notification", "Install Alarm", "Cancel" };
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], menu.getItems()[i].toString());
		}
	}

	@Test
	public void instructionsAndReleaseNotesMenuItemsOpenTheirDialogs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clickMenuItem calls the activity's options-menu handler with this item id as if it were
		// tapped.
		shadowOf(activity).clickMenuItem(R.id.mnuReleaseNotes);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.release_notes_title), dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.releasenotes), dialog.getMessage().toString());

		shadowOf(activity).clickMenuItem(R.id.mnuInstructions);
		dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.instructions_title), dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.instructions), dialog.getMessage().toString());
	}

	@Test
	public void supportStartsAMailChooser() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.mnuSupport);
		// getNextStartedActivity returns, and removes, the earliest intent the activity started
		// that has not yet been read.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual mail intent in EXTRA_INTENT, so the address, subject and
		// type are checked on that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Holiday Sound Board Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("message/rfc822", mail.getType());
	}
}
