/*
 * Marker for one scanned access point on a radar whose centre is dpToPx(240) on each axis. It
 * takes security-specific bitmaps from the shared WifiIcons, bordered when a saved network is
 * attached, and draws an icon, a zoomed dot and an SSID label. init places it by channel sector,
 * update turns signal level into a radius, setTargetAngle aims a 50-step move at that radius, and
 * animateStep advances the move and fades stale markers. drawDot caches the screen point that
 * hitsDot and distanceToScreen read.
 */
package com.pritario.smartwifi.accesspoint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.wifi.ScanResult;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.radarview.RadarGeometry;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

public final class RadarApMarker extends AccessPoint
  {
    /**
     * Shared by every marker; the one-argument constructor sets it and the other constructor and
     * all draw and update methods read it, so it must be set before any marker is built with the
     * no-argument constructor.
     */
    private static WifiIcons icons;
    private PointF iconOrigin = new PointF();
    private PointF labelOrigin = new PointF();
    private PointF position;
    private RectF bounds = new RectF();
    private Bitmap iconBitmap;
    private Bitmap dotBitmap;
    private Bitmap overlayBitmap;
    /**
     * Steps left in the current move; velocity starts at zero, so steps before the first
     * setTargetAngle leave the position unchanged.
     */
    private int remainingSteps = 50;
    /**
     * Ring radius in pixels, set by update from signal level and by markStale; setTargetAngle
     * reads it.
     */
    public float radius;
    private PointF velocity = new PointF();
    private PointF screenPosition = new PointF();
    private Paint fadePaint = new Paint();
    public boolean highlighted = false;
    public boolean dimmed = false;
    private float scale = 7.0F;

    public RadarApMarker()
    {
      // Bitmaps are picked with the security value as it stands at construction; update and
      // setSavedNetwork pick them again.
      this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
      this.overlayBitmap = icons.failIcon;
    }

    /**
     * Sets only the shared icons and leaves this instance's bitmaps null; newInstance builds
     * drawable markers through the no-argument constructor.
     */
    public RadarApMarker(WifiIcons wifiIcons)
    {
    	icons=wifiIcons;
    }

    private void updateBounds(PointF point)
    {
      this.position = point;
      // position is the centre, so the icon's top-left sits half its size up and left with integer
      // halving: a 25-pixel-wide icon starts 12 pixels left of centre. bounds then spans the whole
      // icon for hitsIcon.
      this.iconOrigin.x = (this.position.x - this.iconBitmap.getWidth() / 2);
      this.iconOrigin.y = (this.position.y - this.iconBitmap.getHeight() / 2);
      this.bounds.left = this.iconOrigin.x;
      this.bounds.top = this.iconOrigin.y;
      this.bounds.right = (this.iconOrigin.x + this.iconBitmap.getWidth());
      this.bounds.bottom = (this.iconOrigin.y + this.iconBitmap.getHeight());
      this.labelOrigin.x = (this.position.x - this.dotBitmap.getWidth() / 2);
      this.labelOrigin.y = (this.position.y - this.dotBitmap.getHeight() / 2);
    }

    private PointF toScreenPoint(float x, float y)
    {
      // The offset runs from the given point to this marker, times scale, around the dpToPx(240)
      // centre; with position.x 110 and x 100 the point lands 70 pixels right of centre.
      float offsetX = (this.position.x - x) * this.scale;
      float screenX = DisplayUtils.dpToPx(240) + offsetX;
      float offsetY = (this.position.y - y) * this.scale;
      float screenY = DisplayUtils.dpToPx(240) + offsetY;
      return new PointF(screenX, screenY);
    }

    /**
     * Channel 1 adds 0 to the given angle and channel 6 adds 128.57; the radius field fills the
     * same argument slot that 250 fills in init.
     */
    public final void setTargetAngle(float sectorAngle)
    {
      float angle = sectorAngle + 25.7142F * (-1 + this.channel);
      PointF target = RadarGeometry.polarToPoint(this.radius, angle);
      target.x += DisplayUtils.dpToPx(240);
      target.y += DisplayUtils.dpToPx(240);
      // Resets the count so the whole gap is covered in 50 animateStep calls; a target 100 pixels
      // to the right gives velocity.x of 2.
      this.remainingSteps = 50;
      this.velocity.x = ((target.x - this.position.x) / this.remainingSteps);
      this.velocity.y = ((target.y - this.position.y) / this.remainingSteps);
    }

    public final void drawIcon(Canvas canvas)
    {
      int shiftY = 0;
      int shiftX;
      // Highlighted icons shift 4dp right and down; inactive points use dimPaint, others
      // fadePaint, whose alpha animateStep sets.
      if (this.highlighted)
      {
        shiftX = DisplayUtils.dpToPx(4);
        shiftY = shiftX;
      }
      else
      {
        shiftX = 0;
      }
      canvas.drawBitmap(this.iconBitmap, shiftX + this.iconOrigin.x, shiftY + this.iconOrigin.y, this.inactive?icons.dimPaint:this.fadePaint);
      // A positive retry count adds the overlay bitmap at the same shifted origin.
      if (this.retries > 0)
        canvas.drawBitmap(this.overlayBitmap, shiftX + this.iconOrigin.x, shiftY + this.iconOrigin.y, null);
    }

    public final void drawDot(Canvas canvas, float x, float y)
    {
      int shiftY = 0;
      int shiftX;
      if (this.highlighted)
      {
        shiftX = DisplayUtils.dpToPx(12);
        shiftY = shiftX;
      }
      else
      {
        shiftX = 0;
      }
      PointF point = toScreenPoint(x, y);
      // Stored for hitsDot and distanceToScreen, which therefore use the point from the last
      // drawDot call, without the 12dp highlight shift.
      this.screenPosition = point;
      float pointX = point.x;
      int halfWidth = this.dotBitmap.getWidth() / 2;
      float left = pointX - halfWidth + shiftX;
      float pointY = point.y;
      int halfHeight = this.dotBitmap.getHeight() / 2;
      float top = pointY - halfHeight + shiftY;
      canvas.drawBitmap(this.dotBitmap, left, top, this.inactive?icons.dimPaint:null);
    }

    public final void init(ScanResult scanResult)
    {
      super.init(scanResult);
      // The start lies on the 250 ring in the middle of the channel's sector: 12.8571 is half the
      // 25.7142 step, so channel 1 starts at 12.8571 and channel 2 at 38.5713. The whole
      // coordinate, centre included, goes through dpToPx.
      PointF start = RadarGeometry.polarToPoint(250.0F, 25.7142F * (-1 + this.channel) + 12.8571F);
      start.x = DisplayUtils.dpToPx(240.0F + start.x);
      start.y = DisplayUtils.dpToPx(240.0F + start.y);
      updateBounds(start);
    }

    public final void setSavedNetwork(SavedNetwork network)
    {
      super.setSavedNetwork(network);
      // The parameter picks the icon bitmap and the savedNetwork field picks the dot bitmap; the
      // bordered variants mark a saved network.
      if (network != null)
        this.iconBitmap = ((Bitmap)icons.smallBorderedIcons.get(this.security));
      else
        this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      if (this.savedNetwork != null)
        this.dotBitmap = ((Bitmap)icons.zoomBorderedIcons.get(this.security));
      else
        this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
    }

    public final boolean hitsIcon(float x, float y)
    {
      return this.bounds.contains(x, y);
    }

    public final boolean hitsIconArea(float x, float y, float margin)
    {
      RectF area = new RectF();
      // The margin is split between both sides, so a margin of 20 widens each edge by 10.
      float halfMargin = margin / 2.0F;
      float left = this.bounds.left - halfMargin;
      float top = this.bounds.top - halfMargin;
      float right = halfMargin + this.bounds.right;
      float bottom = halfMargin + this.bounds.bottom;
      area.set(left, top, right, bottom);
      return area.contains(x, y);
    }

    public final float distanceTo(float x, float y)
    {
      float dx = this.position.x - x;
      float dy = this.position.y - y;
      return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public final void drawLabel(Canvas canvas)
    {
      Paint paint = icons.textPaint;
      // The paints are shared statics, so text size and underline are set again on every call.
      icons.textPaint.setTextSize(WifiIcons.titleTextSize);
      int shiftX;
      int shiftY;
      if ((this.highlighted) || (this.connected))
      {
        shiftX = DisplayUtils.dpToPx(4);
        shiftY = DisplayUtils.dpToPx(8);
        paint = icons.shadowTextPaint;
        icons.shadowTextPaint.setTextSize(WifiIcons.shadowTextSize);
      }
      else
      {
        shiftY = 0;
        shiftX = 0;
      }
      paint.setUnderlineText(this.underlined);
      float x = position.x;
      float y = shiftY + this.position.y + 6.0F;
      String label="";
      // SSIDs longer than 18 characters keep the first 15 plus three dots, so the label never
      // exceeds 18; an 18-character SSID is drawn whole.
      if (this.scanResult.SSID.length() > 18)
        label = this.scanResult.SSID.substring(0, 15) + "...";
      else
        label=this.scanResult.SSID;
      int raise = DisplayUtils.dpToPx(-10);
      canvas.drawText(label, shiftX + x, y - 2.0F + raise, paint);
    }

    public final void drawLabelAt(Canvas canvas, float x, float y)
    {
      int shiftX = 0;
      Paint paint = icons.textPaint;
      icons.textPaint.setTextSize(2 * WifiIcons.titleTextSize);
      int shiftY;
      if (this.highlighted)
      {
        // Here the x shift of 12 is raw pixels while the y shift of 22 goes through dpToPx; text
        // size is doubled and the SSID is not shortened.
        shiftX = 12;
        shiftY = DisplayUtils.dpToPx(22);
        paint = icons.shadowTextPaint;
        icons.shadowTextPaint.setTextSize(2 * WifiIcons.shadowTextSize);
      }
      else
      {
        shiftY = 0;
      }
      paint.setUnderlineText(this.underlined);
      PointF point = toScreenPoint(x, y);
      String label=this.scanResult.SSID;
      canvas.drawText(label, shiftX + point.x, shiftY + point.y, paint);
    }

    public final AccessPoint newInstance()
    {
      return new RadarApMarker();
    }

    public final void update(ScanResult scanResult)
    {
      super.update(scanResult);
      // signal level clamped to [-90, -30] dBm
      int level = this.scanResult.level;
      // Level maps to 2.3dp of radius per dBm: -30 gives 69dp, -50 gives 115dp and -90 gives
      // 207dp, so stronger signals sit nearer the centre.
      if (level > -30)
        level = -30;
      else if (level < -90)
        level = -90;
      this.radius = DisplayUtils.dpToPx(Math.abs(2.3F * level));
      if (this.savedNetwork != null)
        this.iconBitmap = ((Bitmap)icons.smallBorderedIcons.get(this.security));
      else
        this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      if (this.savedNetwork != null)
        this.dotBitmap = ((Bitmap)icons.zoomBorderedIcons.get(this.security));
      else
        this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
    }

    public final boolean hitsDot(float x, float y)
    {
      // Tests a dot-sized box around screenPosition, which stays at the origin until drawDot first
      // runs.
      boolean isHit = false;
      int halfWidth = this.dotBitmap.getWidth() / 2;
      int halfHeight = this.dotBitmap.getHeight() / 2;
      RectF dotArea = new RectF(this.screenPosition.x - halfWidth, this.screenPosition.y - halfHeight, halfWidth + this.screenPosition.x, halfHeight + this.screenPosition.y);
      if (dotArea.contains(x, y))
        isHit = true;
      return isHit;
    }

    public final float distanceToScreen(float x, float y)
    {
      float dx = this.screenPosition.x - x;
      float dy = this.screenPosition.y - y;
      return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public final void markStale()
    {
      super.markStale();
      // Stale markers get a fixed 276dp radius, beyond the 207dp of the weakest live signal.
      this.radius = DisplayUtils.dpToPx(Math.abs(-12.0F + -264.0F));
      if (this.savedNetwork != null)
        this.iconBitmap = ((Bitmap)icons.smallBorderedIcons.get(this.security));
      else
        this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      if (this.savedNetwork != null)
        this.dotBitmap = ((Bitmap)icons.zoomBorderedIcons.get(this.security));
      else
        this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
    }

    public final PointF getPosition()
    {
      return this.position;
    }

    public final void animateStep()
    {
      // Post-decrement moves the marker only while the count was positive: 50 moves after
      // setTargetAngle, then the count keeps falling below zero with no further motion.
      if (remainingSteps-- > 0)
        updateBounds(new PointF(this.position.x + this.velocity.x, this.position.y + this.velocity.y));
      int alpha;

      if (this.stale)
      {
			// Stale markers lose 5 alpha per step, from 255 to 0 in 51 steps; a live marker is
			// reset to full opacity.
			alpha = this.fadePaint.getAlpha() - 5;
		      if (alpha <= 0)
		        alpha = 0;
      }
      else
        alpha = 255;
      this.fadePaint.setAlpha(alpha);
    }
  }
