package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour helpers.
 */
public class ColorUtils {

	/**
	 * Perceived brightness of a colour, from 0 (black) to 255 (white).
	 */
	public static int getBrightness(int color) {
		return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
	}

	/**
	 * A list selector whose pressed state has the given colour.
	 */
	public static Drawable getLVSelector(Context context, String color) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(color)));
		return selector;
	}
}
