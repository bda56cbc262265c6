package net.dravafen.papertrell.baselibrary;

import android.content.res.Resources;
import android.os.Build;

import java.io.File;

/**
 * Values shared across the app: the current book, the component being shown and the screen.
 */
public class PapyrusConst {

	public static ComponentData CURRENT_COMPONENT_DATA;
	public static String PAPYRUS_BASE_DIRECTORY;
	public static String CURRENT_BOOK_ID;
	public static String APP_NAME;
	public static final int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
	public static final LayoutHeights layoutHeights = new LayoutHeights();

	/**
	 * The current book's folder, which holds its database, properties and images.
	 */
	public static File getBookDirectory() {
		return new File(PAPYRUS_BASE_DIRECTORY, CURRENT_BOOK_ID);
	}

	/**
	 * Heights of the common layout bars, in pixels.
	 */
	public static class LayoutHeights {

		public int getTopBarHeight() {
			return Math.round(50 * Resources.getSystem().getDisplayMetrics().density);
		}
	}
}
