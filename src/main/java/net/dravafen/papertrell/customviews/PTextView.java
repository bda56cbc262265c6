package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used in layouts.
 */
public class PTextView extends TextView {

	public PTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
