/*
 * Builds and shows the dialog right away from the constructor. The positive and negative buttons
 * call the listener, and an optional neutral button only closes the dialog.
 */
package net.dravafen.papertrell.baselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message with Yes and No buttons, and a neutral one when its text is not empty.
 */
public class ShowAlert {

	public ShowAlert(Context context, String message, String positiveText, String negativeText,
			String neutralText, final ShowAlertListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveBtnClicked();
					}
				}).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeBtnClicked();
					}
				});
		// A null or empty neutralText leaves the dialog with two buttons. With no listener of its
		// own, a neutral button just dismisses the dialog.
		if (neutralText != null && !neutralText.equals("")) {
			builder.setNeutralButton(neutralText, null);
		}
		builder.show();
	}

	public interface ShowAlertListener {
		void onPositiveBtnClicked();

		void onNegativeBtnClicked();
	}
}
