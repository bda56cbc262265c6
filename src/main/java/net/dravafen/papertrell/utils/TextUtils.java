package net.dravafen.papertrell.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Text and text colour helpers.
 */
public class TextUtils {

	public static String replaceWith(String value, String target, String replacement) {
		return value.replace(target, replacement);
	}

	/**
	 * Parses value, or defaultValue when value is null or empty.
	 */
	public static int parseStringToColor(String value, String defaultValue) {
		return Color.parseColor(value == null || value.equals("") ? defaultValue : value);
	}

	/**
	 * Sets a header's text, colour and width; the view is hidden only when show is "false".
	 */
	public static void setHeaderTextProperties(TextView textView, int color, String text, int maxWidth,
			String show) {
		textView.setTextColor(color);
		textView.setText(text);
		textView.setMaxWidth(maxWidth);
		if ("false".equalsIgnoreCase(show)) {
			textView.setVisibility(View.GONE);
		}
	}
}
