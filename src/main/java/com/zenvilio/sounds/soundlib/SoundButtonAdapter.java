/*
 * Turns the sound list held by SoundApplicationBase into a grid of buttons, one button per sound.
 * Tapping a button plays its sound through the shared SoundManager. A long press builds a
 * SoundFile and opens an install dialog with one entry for each ringtone type. For a type that is
 * already installed, that dialog leads to a second dialog that can uninstall it or set it as the
 * system default. Positions index two parallel lists on the application singleton: sound resources
 * and display names.
 */
package com.zenvilio.sounds.soundlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.zenvilio.sounds.soundlib.SoundFile.ringtoneType;

public class SoundButtonAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Shared by all buttons, so each tap goes through one player, and playSound stops whatever was
	 * playing before.
	 */
	private SoundManager mSound;
	
	public SoundButtonAdapter(Activity context, SoundManager sound) {
		mActivity = context;
		mSound = sound;
	}
	
	/**
	 * The count comes from the resource list, while getView also indexes the names list by the
	 * same position, so both lists must stay aligned and of at least this length.
	 */
	public int getCount() {
		return SoundApplicationBase.getInstance().getSoundResources().size();
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Labels are built by appending the type name, so for Alarm the entries read "Uninstall
	 * Alarm", "Default Alarm" and "Cancel". The clicked index picks the action.
	 */
	public void showManageMenu(final SoundFile soundFile, final ringtoneType type) {
		final CharSequence[] items = { "Uninstall", "Default", "Cancel"};
		items[0] = items[0] + " " + type.toString();
		items[1] = items[1] + " " + type.toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(soundFile.getTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	switch (item) {
            	case 0: //Uninstall
            		boolean removed = soundFile.uninstall(type); 
                	if (removed) {
                		Toast.makeText(mActivity, type.toString() + " Uninstall Successful", Toast.LENGTH_SHORT).show();
                	} else {
                		Toast.makeText(mActivity, "Error: " + type.toString() + " Uninstall Unsuccessful", Toast.LENGTH_SHORT).show();
                	}
            		break;
            	case 1: // Default
            		// A null Uri makes setAsRingtone look the installed file up in the media store
            		// itself.
            		boolean setRingtone = soundFile.setAsRingtone(null, type);
            		if (setRingtone) {
            			Toast.makeText(mActivity, "Default " + type.toString() + " Set", Toast.LENGTH_SHORT).show();
            		} else {
            			Toast.makeText(mActivity, "Error: Unable to Set Default" + type.toString(), Toast.LENGTH_SHORT).show();
            		}
            		break;
            	case 2: // Cancel
            	default:
            		break;
            	}
               	// Runs after every choice, including Cancel and any unexpected index.
               	dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setOwnerActivity(mActivity);
        alert.show();
	}
	
	/**
	 * The three installed flags are read once, when the dialog is built, and the click handler
	 * uses those captured values. A type whose file already exists is labelled Manage and routes
	 * to showManageMenu; otherwise the entry installs it.
	 */
	public void showInstallMenu(final SoundFile soundFile) {
		final boolean ringtoneInstalled		= soundFile.isInstalled(ringtoneType.Ringtone);
    	final boolean notificationInstalled	= soundFile.isInstalled(ringtoneType.Notification);
    	final boolean alarmInstalled			= soundFile.isInstalled(ringtoneType.Alarm);
    	final CharSequence[] items = { "Install Ringtone", "Install Notification", "Install Alarm", "Cancel" };
    	if (ringtoneInstalled) {
    		items[0] = "Manage Ringtone";
    	}
    	if (notificationInstalled) {
    		items[1] = "Manage Notification";
    	}
    	if (alarmInstalled) {
    		items[2] = "Manage Alarm";
    	}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(soundFile.getTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	ringtoneType type;
            	boolean isInstalled = false;
            	switch (item) {
            	case 0:
            		isInstalled = ringtoneInstalled;
            		type = ringtoneType.Ringtone;
            		break;
            	case 1:
            		isInstalled = notificationInstalled;
            		type = ringtoneType.Notification;
            		break;
            	case 2:
            		isInstalled = alarmInstalled;
            		type = ringtoneType.Alarm;
            		break;
            	case 3:
            	default:
            		// Only present so that type is definitely assigned. The item < 3 check below
            		// keeps Cancel from doing anything with it.
            		type = ringtoneType.Ringtone;
            		break;
            	}
            	if (item < 3) {
	            	if (isInstalled) {
	            		showManageMenu(soundFile, type);
	            	} else {
	            		// install checks isInstalled again itself, so a file that appeared after
	            		// the dialog opened is not copied twice.
	            		soundFile.install(type);
	            	}
            	}
               	dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setOwnerActivity(mActivity);
        alert.show();
	}

	/**
	 * A recycled convertView keeps its padding, background and colour and only gets new text, tag
	 * and listeners. Those must be reset on every call because the view may have last shown
	 * another position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button button;

		if (convertView == null) {
		    // if it's not recycled, initialize some attributes
			button = new Button(mActivity);
			button.setPadding(8, 8, 8, 8);
			button.setBackgroundResource(R.drawable.custombutton);
			button.setTextColor(Color.WHITE);
		} else {
		    button = (Button) convertView;
		}
		button.setText(SoundApplicationBase.getInstance().getSoundNames().get(position));
		// The tag carries the raw resource id as an Integer, and both listeners read it back from
		// the view rather than from the list.
		button.setTag(SoundApplicationBase.getInstance().getSoundResources().get(position));
		button.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				Integer id = (Integer)v.getTag();
				String fileTitle = SoundApplicationBase.getInstance().getSoundNames().get(position);
				// A fresh SoundFile is built on each long press, so nothing is carried over
				// between presses except what is on storage.
				SoundFile soundFile = new SoundFile(mActivity, fileTitle, id.intValue());
				showInstallMenu(soundFile);
				return true;
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer id = (Integer)v.getTag();
				mSound.playSound(mActivity, id.intValue());
			}
		});
		
		return button;
	}
}
