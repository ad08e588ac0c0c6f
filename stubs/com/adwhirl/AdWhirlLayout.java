/*
 * Stand-in for the AdWhirl ad service's layout: no ad network is reached or rebuilt here. It is
 * an empty view that takes the place the ad would fill, so the app's ad setup runs.
 */
package com.adwhirl;

import android.app.Activity;
import android.view.View;

public class AdWhirlLayout extends View {
	/**
	 * The key is ignored and no ad is requested, unlike the AdWhirl layout, which loads ads for
	 * that key.
	 */
	public AdWhirlLayout(Activity activity, String adWhirlKey) {
		super(activity);
	}
}
