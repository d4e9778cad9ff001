/*
 * Loads and holds the drawing resources for access point icons: four bitmap lists in two sizes
 * with and without a border, a failure icon, text and alpha paints, and a DashedLineDrawer. All of
 * it is built in the constructor, which decodes every bitmap from resources at once, so creating
 * an instance costs that memory and time up front. The Lifecycle callbacks are empty, so nothing
 * is freed on pause or destroy.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.pritario.smartwifi.log.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class WifiIcons implements Lifecycle {

	/* ap icon */
	private Context context;

	/**
	 * Six 32 dp bordered bitmaps in the fixed order wpa1n2, wpa2, wpa1, wep, eap, open. All four
	 * lists use that order, so one index selects the same kind in each. The raw List holds
	 * Bitmaps, and callers must cast.
	 */
	public List smallBorderedIcons;

	/**
	 * The same six kinds at 32 dp without a border.
	 */
	public List smallIcons;

	/**
	 * The six kinds at 74 dp with a border.
	 */
	public List zoomBorderedIcons;

	/**
	 * The six kinds at 74 dp without a border.
	 */
	public List zoomIcons;

	/**
	 * A 32 dp bitmap kept outside the lists, so it has no index.
	 */
	public Bitmap failIcon;

	/* paints */
	public Paint textPaint;

	/**
	 * White centred text with a black shadow 2 dp down and right, sized by shadowTextSize.
	 */
	public Paint shadowTextPaint;

	/**
	 * Gray at alpha 160 of 255, about 63 percent opaque.
	 */
	public Paint grayPaint;

	/**
	 * No colour is set, only alpha 96 of 255, about 38 percent, which scales the opacity of
	 * bitmaps drawn with it.
	 */
	public Paint dimPaint;

	/**
	 * Alpha 128 of 255, about half opacity.
	 */
	public Paint halfPaint;

	/* dash lines */
	public DashedLineDrawer dashLine;

	/* etc */
	public static int titleTextSize = 20;
	/**
	 * Both text sizes are static: they are 20 until the first instance is built, then every
	 * constructor resets them to 20 dp in pixels, so all instances share one value.
	 */
	public static int shadowTextSize = 20;

	public WifiIcons(Context context) {
		super();

		/* ap icon */
		smallBorderedIcons = null;
		smallIcons = null;
		zoomBorderedIcons = null;
		zoomIcons = null;

		/* paints */
		textPaint = new Paint();
		shadowTextPaint = new Paint();
		grayPaint = new Paint();
		dimPaint = new Paint();
		halfPaint = new Paint();

		/* dash lines */
		dashLine = new DashedLineDrawer(this);

		this.context = context;

		titleTextSize = DisplayUtils.dpToPx(20);
		shadowTextSize = DisplayUtils.dpToPx(20);

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(titleTextSize);
		textPaint.setAntiAlias(true);
		// CENTER makes the x passed to drawText the middle of the text.
		textPaint.setTextAlign(Paint.Align.CENTER);

		shadowTextPaint.setColor(Color.WHITE);
		shadowTextPaint.setTextSize(shadowTextSize);
		shadowTextPaint.setAntiAlias(true);
		shadowTextPaint.setTextAlign(Paint.Align.CENTER);
		// The shadow has a 2 dp blur radius and is offset 2 dp right and 2 dp down.
		shadowTextPaint.setShadowLayer(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), Color.BLACK);

		grayPaint.setColor(Color.GRAY);
		grayPaint.setAlpha(160);
		grayPaint.setAntiAlias(true);

		dimPaint.setAlpha(96);
		dimPaint.setAntiAlias(true);

		halfPaint.setAlpha(128);
		halfPaint.setAntiAlias(true);

		smallBorderedIcons = new ArrayList();
		smallIcons = new ArrayList();
		zoomBorderedIcons = new ArrayList();
		zoomIcons = new ArrayList();

		Resources resources = this.context.getResources();
		// ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at the cost of colour depth.
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa1n2_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa2_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa1_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wep_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_eap_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_open_border, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa1n2, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa2, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wpa1, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_wep, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_eap, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		smallIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_open, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444));
		// Zoomed icons are decoded at 74 dp square in the same order.
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa1n2_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa2_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa1_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wep_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_eap_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomBorderedIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_open_border, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa1n2, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa2, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wpa1, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_wep, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_eap, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		zoomIcons.add(DisplayUtils.decodeBitmap(resources, R.drawable.ap_zoom_open, DisplayUtils.dpToPx(74), DisplayUtils.dpToPx(74), Bitmap.Config.ARGB_4444));
		failIcon = DisplayUtils.decodeBitmap(resources, R.drawable.ap_fail, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), Bitmap.Config.ARGB_4444);
	}

	/**
	 * Empty: the decoded bitmaps stay referenced until this object itself is dropped.
	 */
	@Override
	public final void onResume() {
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onDestroy() {
	}
}
