/*
 * Draws a bitmap button centred on the point (240dp, 240dp), with a text label that depends on a
 * numeric state. The owner sets the pressed, enabled and state flags, calls draw on each frame,
 * and uses hitTest on touch coordinates. The disabled bitmap takes priority over the pressed one.
 * State values other than 1 to 4 draw the bitmap with no label.
 */
package com.pritario.smartwifi.radarview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

public final class AutoConnectButton {

	private Bitmap normalBitmap;
	private Bitmap touchBitmap;
	private Bitmap disabledBitmap;
	private boolean pressed=false;
	private boolean enabled=false;
	private Rect bounds;
	private Paint paint;
	private int state;

	public AutoConnectButton(Context context) {
		paint = new Paint();
		Resources res=context.getResources();
		
		// All three images are decoded at 88dp square in ARGB_4444. The touch and disabled images
		// are drawn at the same top-left corner as the normal one.
		normalBitmap = DisplayUtils.decodeBitmap(res, R.drawable.auto_connect, DisplayUtils.dpToPx(88), DisplayUtils.dpToPx(88), Bitmap.Config.ARGB_4444);
		touchBitmap = DisplayUtils.decodeBitmap(res, R.drawable.auto_connect_touch, DisplayUtils.dpToPx(88), DisplayUtils.dpToPx(88), Bitmap.Config.ARGB_4444);
		disabledBitmap = DisplayUtils.decodeBitmap(res, R.drawable.auto_connect_disable, DisplayUtils.dpToPx(88), DisplayUtils.dpToPx(88), Bitmap.Config.ARGB_4444);
		// The bounds are centred on the 240dp point using half the normal bitmap's size. At
		// density 1, an 88px bitmap gives a half-size of 44 and bounds of 196..284 on both axes.
		int halfWidth=normalBitmap.getWidth()/2;
		int halfHeight=normalBitmap.getHeight()/2;
		bounds=new Rect(DisplayUtils.dpToPx(240)-halfWidth,DisplayUtils.dpToPx(240)-halfHeight,DisplayUtils.dpToPx(240)+halfWidth,DisplayUtils.dpToPx(240)+halfHeight);

		paint.setColor(0xff000000);
		paint.setTextSize(DisplayUtils.dpToPx(14));
		paint.setAntiAlias(true);		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		// The shadow has a 2dp blur radius and is offset 4dp right and 4dp down, in grey.
		paint.setShadowLayer(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4), 0xff888888);
	}

	public final void setState(int state){
		this.state=state;
	}

	public final void draw(Canvas canvas) {
		Bitmap bmp=pressed?touchBitmap:normalBitmap;
		
		// When disabled, the disabled bitmap is drawn whatever the pressed flag says.
		canvas.drawBitmap(!enabled?disabledBitmap:bmp, bounds.left, bounds.top, null);
		// label depends on the current connect state
		switch (state) {
		// States 1 and 4 split the label over two lines at 235dp and 255dp, which straddle the
		// 245dp baseline that the single-line states 2 and 3 use.
		case 1:
			canvas.drawText("Smart", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(235), paint);
			canvas.drawText("Connect", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(255), paint);
			break;
		case 2:
			canvas.drawText("Disconnect", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(245), paint);
			break;
		case 3:
			canvas.drawText("Cancel", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(245), paint);
			break;
		case 4:
			canvas.drawText("Disconnect", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(235), paint);
			canvas.drawText("ing...", DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(255), paint);
			break;
		}
	}

	public final void setPressed(boolean pressed) {
		this.pressed=pressed;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Rect.contains includes the left and top edges but excludes the right and bottom ones. The
	 * enabled flag is not checked here, so callers must check isEnabled themselves.
	 */
	public final boolean hitTest(int x, int y) {
		return bounds.contains(x, y);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
