package com.pritario.smartwifi.log;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Screen helpers. Building one takes the display density of the context; the static conversions
 * use the density of the last one built (1 until then).
 */
public final class DisplayUtils {

	private static float density = 1f;

	public DisplayUtils(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	public static float dpToPx(float dp) {
		return dp * density;
	}

	/**
	 * Decodes a bitmap resource and scales it to width x height pixels in the given config.
	 */
	public static Bitmap decodeBitmap(Resources res, int resId, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		Bitmap decoded = BitmapFactory.decodeResource(res, resId, options);
		if (decoded == null) {
			return null;
		}
		if (decoded.getWidth() == width && decoded.getHeight() == height && decoded.getConfig() == config) {
			return decoded;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
		if (scaled.getConfig() != config) {
			scaled = scaled.copy(config, false);
		}
		return scaled;
	}

	/**
	 * The horizontal text scale (at most 1) that fits text drawn at textSize pixels in the typeface
	 * into maxWidth pixels.
	 */
	public static float fitTextScaleX(float textSize, String text, int maxWidth, Typeface typeface) {
		if (text == null) {
			return 1f;
		}
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		float width = paint.measureText(text);
		if (width <= maxWidth || width == 0) {
			return 1f;
		}
		return maxWidth / width;
	}
}
