/*
 * Stores the current display width in pixels in a static field, which is set when
 * setScreenConfiguration or setCurrentScreenDimension runs.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Reads the screen's dimensions.
 */
public class DisplayUtils {

	public static int CURRENT_DISPLAY_WIDTH;

	public static void setScreenConfiguration(Activity activity) {
		setCurrentScreenDimension(activity);
	}

	public static void setCurrentScreenDimension(Context context) {
		CURRENT_DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	}
}
