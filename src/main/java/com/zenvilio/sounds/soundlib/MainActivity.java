/*
 * Main screen of the sound app. It shows a grid of sound buttons backed by one SoundManager,
 * places the ad banner, and shows the instructions dialog only on first launch. The options menu
 * can reopen the instructions or release notes, start a background task that uninstalls every
 * installed sound, or open an email chooser for support. Playback is stopped whenever the screen
 * pauses.
 */
package com.zenvilio.sounds.soundlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import com.zenvilio.ads.AdWhirlSetup;

import java.util.ArrayList;

public class MainActivity extends Activity {
	private SoundManager mSound;
	public static final int SAVE_CHOICE_DIALOG = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		GridView gridview = (GridView) findViewById(R.id.GridView01);

		// The adapter receives this SoundManager, and onPause stops it, so anything it is playing
		// ends when the screen leaves the foreground.
		mSound = new SoundManager(true);
		gridview.setAdapter(new SoundButtonAdapter(this, mSound));
		AdWhirlSetup.Configure(SoundApplicationBase.getInstance().getAdWhirlKey(), this, R.id.layout_ad);
		
		// The flag is saved right after the dialog is shown, not when it is dismissed, so the
		// instructions appear once even if the user leaves without closing them.
		if (!haveInstructionsBeenShown()) {
			showDialog(getResources().getString(R.string.instructions_title),
					R.string.instructions);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(
					getResources().getString(R.string.instructions_shown), true);
			prefsEditor.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	private void emailSupport() {
		String lAppName = getResources().getString(R.string.app_name);
		String[] lAddress = new String[1];

		lAddress[0] = getResources().getString(R.string.support_email);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, lAddress);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				lAppName
						+ " "
						+ getResources().getString(
								R.string.support_email_subject));
		sendIntent.setType(getResources().getString(
				R.string.support_email_type));
		startActivity(Intent.createChooser(sendIntent, getResources()
				.getString(R.string.support_email_intent)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;

		switch (item.getItemId()) {
		case R.id.mnuInstructions:
			showDialog(getResources().getString(R.string.instructions_title),
					R.string.instructions);
			break;

		case R.id.mnuReleaseNotes:
			showDialog(
					getResources().getString(R.string.release_notes_title),
					R.string.releasenotes);
			break;

		case R.id.mnuUninstallAll:
			// Uninstalling visits every sound, so it runs off the UI thread; the count comes back
			// in onPostExecute.
			new BatchUninstallerTask().execute((Void[]) null);
			break;

		case R.id.mnuSupport:
			emailSupport();
			break;

		default:
			// Returning false lets the framework handle menu items this activity does not
			// recognise.
			returnVal = false;
			break;
		}

		return returnVal;
	}

	private boolean haveInstructionsBeenShown() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		return prefs.getBoolean(
				getResources().getString(R.string.instructions_shown), false);
	}

	private void showDialog(String title, int message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

		alert.setTitle(title);
		alert.setIcon(R.drawable.icon);
		alert.setMessage(message);
		// A null click listener means the button just closes the dialog.
		alert.setPositiveButton(
				getResources().getString(R.string.positive_confirmation), null);

		alert.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		mSound.stop();
	}

	private class BatchUninstallerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... unused) {
			int numUninstalled = 0;

			ArrayList<String> titles = SoundApplicationBase.getInstance()
					.getSoundNames();
			ArrayList<Integer> resources = SoundApplicationBase.getInstance()
					.getSoundResources();
			// Names and resources are matched by index, so the application's two lists must have
			// the same length and order.
			for (int x = 0; x < titles.size(); ++x) {
				String title = titles.get(x);
				int resource = resources.get(x).intValue();

				SoundFile sf = new SoundFile(MainActivity.this, title, resource);
				// Only installed sounds are uninstalled, and only successful uninstalls are
				// counted; with 5 installed and 1 failure, the toast reports 4.
				if (sf.isInstalled()) {
					if (sf.uninstall())
						++numUninstalled;
				}
			}

			return numUninstalled;
		}

		@Override
		protected void onProgressUpdate(Void... unused) {

		}

		@Override
		protected void onPostExecute(Integer numUninstalled) {
			// Runs on the UI thread with the count returned by doInBackground.
			Toast.makeText(MainActivity.this, "Uninstalled " + numUninstalled.toString() + " Ringtones",
					Toast.LENGTH_SHORT).show();
		}

	}

}
