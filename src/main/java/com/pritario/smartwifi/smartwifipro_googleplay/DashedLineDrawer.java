/*
 * Draws a path as a stroked yellow line of arrow-shaped stamps whose pattern moves a little on
 * each call, so repeated redraws animate it. WifiIcons creates one as dashLine; callers set
 * dashPath and then call draw, which returns early while the path or the canvas is null.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;

import com.pritario.smartwifi.log.DisplayUtils;

public final class DashedLineDrawer {

	public Paint paint;

	public Path dashPath;

	private PathEffect effect;

	private float phase;

	final WifiIcons owner;

	public final void draw(Canvas canvas, int step) {
		if (canvas == null || dashPath == null) {
			return;
		}
		// One stamp is a six-point arrow 8 units long pointing along +x; repeating it every 8
		// units makes stamps meet end to end, and ROTATE turns each to follow the path.
		Path path = new Path();
		path.moveTo(3F, 0.0F);
		path.lineTo(0.0F, -3F);
		path.lineTo(6F, -3F);
		path.lineTo(8F, 0.0F);
		path.lineTo(6F, 3F);
		path.lineTo(0.0F, 3F);
		PathDashPathEffect stamps = new PathDashPathEffect(path, 8F, phase, PathDashPathEffect.Style.ROTATE);
		CornerPathEffect corners = new CornerPathEffect(10F);
		// The corner effect is applied first, rounding the path's bends with radius 10 before the
		// stamps are laid.
		effect = new ComposePathEffect(stamps, corners);
		// This call draws with the phase from before the subtraction. Each call then shifts the
		// pattern by step.
		phase -= step;
		paint.setPathEffect(effect);
		paint.setColor(Color.YELLOW);
		canvas.drawPath(dashPath, paint);
	}

	public DashedLineDrawer(WifiIcons icons) {
		effect = null;
		dashPath = null;
		phase = 0.0F;
		owner = icons;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtils.dpToPx(6));
		effect = new PathEffect();
	}
}
