/*
 * Supplies the concrete sound list for this ringtone app by extending the shared application base.
 * Two parallel arrays pair each raw audio resource with a display name, and the two getters hand
 * out lists built from them. Code using the base matches names to resources by index, so both
 * lists must keep the same order and length.
 */
package com.zenvilio.sounds.jjlovetone;

import com.zenvilio.sounds.soundlib.SoundApplicationBase;

import java.util.ArrayList;
import java.util.Arrays;

public class ChristmasEffectsApplication extends SoundApplicationBase {
	/**
	 * Raw audio resource IDs; entry i is shown under the name at index i of soundNames, so add or
	 * remove entries in both arrays together.
	 */
	private Integer[] soundIds = { R.raw.merrychristmascb, R.raw.holygrail,
			R.raw.cute, R.raw.shotmyeyeout, R.raw.ratsnocard,
			R.raw.fallingsnow, R.raw.goodboy, R.raw.goodgirl,
			R.raw.grinchhated, R.raw.handbell, R.raw.happyholidays,
			R.raw.hohoho, R.raw.jinglingbells, R.raw.laughingelves,
			R.raw.merrychristmas, R.raw.merrychristmasgirl, R.raw.musicbox,
			R.raw.sleighbells1, R.raw.sleighbells2, R.raw.snowaval,
			R.raw.tengrinches, R.raw.tinsel, R.raw.allabout,
			R.raw.charliebrown, R.raw.doesntanyoneknow, R.raw.faith,
			R.raw.griswaldfamilyxmas, R.raw.nightmarechristmas,
			R.raw.onlyanelf, R.raw.redryder, R.raw.santascoming,
			R.raw.scrooged, R.raw.tripledog, R.raw.wishfor, R.raw.wndrlife,
			R.raw.wonderfulattitude, R.raw.writesanta, R.raw.bahhumbug,
			R.raw.bells1, R.raw.bellshort, R.raw.chimney, R.raw.churchbells };
	private String[] soundNames = { "Ringtone 1", "Ringtone 2", "Ringtone 3",
			"Ringtone 4", "Ringtone 5", "Ringtone 6", "Ringtone 7",
			"Ringtone 8", "Ringtone 9", "Ringtone 10", "Ringtone 11",
			"Ringtone 12", "Ringtone 13", "Ringtone 14", "Ringtone 15",
			"Ringtone 16", "Ringtone 17", "Ringtone 18", "Ringtone 19",
			"Ringtone 20", "Ringtone 21", "Ringtone 22", "Ringtone 23",
			"Ringtone 24", "Ringtone 25", "Ringtone 26", "Ringtone 27",
			"Ringtone 28", "Ringtone 29", "Ringtone 30", "Ringtone 31",
			"Ringtone 32", "Ringtone 33", "Ringtone 34", "Ringtone 35",
			"Ringtone 36", "Ringtone 37", "Ringtone 38", "Ringtone 39",
			"Ringtone 40", "Ringtone 41", "Ringtone 42" };

	@Override
	public ArrayList<String> getSoundNames() {
		// Copies the array into a new ArrayList on each call, so a caller can change its list
		// without touching the array.
		return new ArrayList<String>(Arrays.asList(soundNames));
	}

	@Override
	public ArrayList<Integer> getSoundResources() {
		return new ArrayList<Integer>(Arrays.asList(soundIds));
	}

}
