package net.dravafen.papertrell.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Logging, toasts, dialogs and small helpers shared by the components.
 */
public class Utils {

	public static void Logv(String tag, String message) {
		Log.v(tag, message);
	}

	public static void Logd(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * Shows the toast on the main thread, so background tasks may call it too.
	 */
	public static void showToast(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Turns on hardware acceleration where the API level has it (11 on); true when it did.
	 */
	public static boolean setHardWareFlags(Window window) {
		if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			return true;
		}
		return false;
	}

	public static ProgressDialog getNewProgressDialog(Context context, String message, boolean cancelable,
			boolean indeterminate) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setIndeterminate(indeterminate);
		return progressDialog;
	}

	public static String getSettingsTableQuery() {
		return "CREATE TABLE IF NOT EXISTS 'Settings' ('Key' TEXT PRIMARY KEY NOT NULL UNIQUE,'Value' TEXT)";
	}

	/**
	 * True where AsyncTask.executeOnExecutor exists (API 11 on).
	 */
	public static boolean doExecuteOnExecutor() {
		return PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The map's value for key, or defaultValue when it is absent or empty.
	 */
	public static String getKeyValue(HashMap<String, String> map, String key, String defaultValue) {
		String value = map.get(key);
		return value == null || value.equals("") ? defaultValue : value;
	}
}
