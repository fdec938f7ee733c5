package app.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Decoding helpers for downloaded images. Each decode reads its stream to the end, so the scale
 * pass and the real decode need two separate streams.
 */
public class ImageUtils {

	/**
	 * Reads only the image bounds and returns the power-of-two sample size (1, 2, 4, ...) that
	 * makes the height fit in targetHeight. For example, a 1000 px high image and targetHeight 250
	 * give 4. Unreadable bounds give 1. url and fileName are not used.
	 */
	public static int getReductionRatioForHeight(InputStream in, int targetHeight, String url, String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);

		int height = options.outHeight;
		int scale = 1;

		while (height / scale > targetHeight) {
			scale *= 2;
		}

		return scale;
	}

	/**
	 * Decodes with inSampleSize = scale. Returns null when the data is not an image.
	 */
	public static Drawable decodeScaled(InputStream in, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

		if (bitmap == null) {
			return null;
		}

		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * A BitmapDrawable gives its own bitmap. Any other drawable is drawn into a new bitmap of its
	 * intrinsic size (at least 1 x 1).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				return bitmap;
			}
		}

		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
