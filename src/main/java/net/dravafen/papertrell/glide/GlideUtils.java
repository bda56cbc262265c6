/*
 * Both public methods go to one loader. It ignores an empty value and paints a value starting with
 * '#' as the background colour. Otherwise it decodes the file in two passes: first the bounds,
 * then the pixels at a power-of-two sample size.
 */
package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Shows an image property: a colour ("#rrggbb") as the view's background, else an image file,
 * absolute or in the book's folder, sampled down to the "maxWidth" of the params.
 */
public class GlideUtils {

	public void setBackgroundImage(Context context, String value, ImageView imageView, Bundle params) {
		setImage(value, imageView, params);
	}

	public void setHeaderImage(Context context, String value, ImageView imageView, Bundle params) {
		setImage(value, imageView, params);
	}

	private void setImage(String value, ImageView imageView, Bundle params) {
		if (value == null || value.equals("")) {
			return;
		}
		if (value.startsWith("#")) {
			imageView.setBackgroundColor(Color.parseColor(value));
			return;
		}
		File file = new File(value);
		if (!file.isAbsolute()) {
			file = new File(PapyrusConst.getBookDirectory(), value);
		}
		if (!file.exists()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// params must not be null. A missing or zero maxWidth keeps the full size.
		int maxWidth = params.getInt("maxWidth");
		options.inSampleSize = 1;
		// The sample size doubles until the decoded width fits. For a 2000 px image with maxWidth
		// 600, it tries 1 and 2 and stops at 4, giving 500 px.
		while (maxWidth > 0 && options.outWidth / options.inSampleSize > maxWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// A file that can't be decoded leaves the view unchanged.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
