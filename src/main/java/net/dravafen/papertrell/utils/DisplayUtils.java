package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Reads the screen's dimensions.
 */
public class DisplayUtils {

	public static int CURRENT_DISPLAY_WIDTH;

	public static void setScreenConfiguration(Activity activity) {
		PapyrusConst.SCREEN_WIDTH = activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static void setCurrentScreenDimension(Context context) {
		CURRENT_DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	}
}
