/*
 * Adds an AdWhirl banner to a LinearLayout in the given activity, filling its width at 52
 * density-independent pixels high; any failure is logged and ignored, so the screen still loads.
 */
package com.zenvilio.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlSetup {
	public static void Configure(String adWhirlKey, Activity activity,
			int viewId) {
		try {
			LinearLayout layout = (LinearLayout) activity.findViewById(viewId);
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity,
					adWhirlKey);
			final float DENSITY = activity.getResources().getDisplayMetrics().density;
			// Converts 52dp to pixels and rounds to the nearest whole pixel; at density 1.5, 78 +
			// 0.5 truncates to 78.
			int height = (int) (52f * DENSITY + 0.5f);
			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, height);
			layout.addView(adWhirlLayout, adWhirlLayoutParams);
		} catch (Exception ex) {
			Log.e("AWL", "Unable to create AdWhirlLayout", ex);
		}
	}

}
