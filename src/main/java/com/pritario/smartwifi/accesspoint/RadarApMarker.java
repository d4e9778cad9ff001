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

/**
 * Access point drawn on the radar: the icon sits at position, and the dot and labels are drawn in
 * screen space around a 240dp centre.
 */
public final class RadarApMarker extends AccessPoint
  {
    private static WifiIcons icons;
    private PointF iconOrigin = new PointF();
    private PointF labelOrigin = new PointF();
    private PointF position;
    private RectF bounds = new RectF();
    private Bitmap iconBitmap;
    private Bitmap dotBitmap;
    private Bitmap overlayBitmap;
    private int remainingSteps = 50;
    public float radius;
    private PointF velocity = new PointF();
    private PointF screenPosition = new PointF();
    private Paint fadePaint = new Paint();
    public boolean highlighted = false;
    public boolean dimmed = false;
    private float scale = 7.0F;

    /**
     * Reads the static icons, so an instance built with the WifiIcons constructor must exist
     * first; that instance is what newInstance is called on.
     */
    public RadarApMarker()
    {
      this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
      this.overlayBitmap = icons.failIcon;
    }

    /**
     * Only stores the shared icons and loads no bitmaps itself.
     */
    public RadarApMarker(WifiIcons paramWifiIcons)
    {
    	super();
    	icons=paramWifiIcons;
    }

    /**
     * Centres the icon on the point, e.g. point (100,100) with a 40x40 icon gives bounds
     * (80,80)-(120,120); an odd size is truncated by integer halving.
     */
    private void updateBounds(PointF paramPointF)
    {
      this.position = paramPointF;
      this.iconOrigin.x = (this.position.x - this.iconBitmap.getWidth() / 2);
      this.iconOrigin.y = (this.position.y - this.iconBitmap.getHeight() / 2);
      this.bounds.left = this.iconOrigin.x;
      this.bounds.top = this.iconOrigin.y;
      this.bounds.right = (this.iconOrigin.x + this.iconBitmap.getWidth());
      this.bounds.bottom = (this.iconOrigin.y + this.iconBitmap.getHeight());
      this.labelOrigin.x = (this.position.x - this.dotBitmap.getWidth() / 2);
      this.labelOrigin.y = (this.position.y - this.dotBitmap.getHeight() / 2);
    }

    /**
     * Offset from the given point, times scale 7, shifted by 240dp, e.g. position.x 110 and point
     * 100 give 70 plus 240dp.
     */
    private PointF toScreenPoint(float paramFloat1, float paramFloat2)
    {
      float f1 = (this.position.x - paramFloat1) * this.scale;
      float f2 = DisplayUtils.dpToPx(240) + f1;
      float f3 = (this.position.y - paramFloat2) * this.scale;
      float f4 = DisplayUtils.dpToPx(240) + f3;
      return new PointF(f2, f4);
    }

    /**
     * Channel 1 adds 0 to the given angle and channel 6 adds 128.57; the angle field fills the
     * same argument slot that 250 fills in init.
     */
    public final void setTargetAngle(float paramFloat)
    {
      float f1 = paramFloat + 25.7142F * (-1 + this.channel);
      PointF localPointF = RadarGeometry.polarToPoint(this.radius, f1);
      localPointF.x += (float) DisplayUtils.dpToPx(240);
      localPointF.y += (float) DisplayUtils.dpToPx(240);
      this.remainingSteps = 50;
      // Each step covers 1/50 of the distance, so animateStep reaches the target after the 50
      // moves counted by remainingSteps.
      this.velocity.x = ((localPointF.x - this.position.x) / this.remainingSteps);
      this.velocity.y = ((localPointF.y - this.position.y) / this.remainingSteps);
    }

    public final void drawIcon(Canvas paramCanvas)
    {
      int i = 0;
      int j;
      if (this.highlighted)
      {
        j = DisplayUtils.dpToPx(4);
        i = j;
      }
      else
      {
        j = 0;
      }
      // The inactive paint takes precedence over fadePaint, whose alpha animateStep lowers while
      // stale.
      paramCanvas.drawBitmap(this.iconBitmap, j + this.iconOrigin.x, i + this.iconOrigin.y, this.inactive?icons.dimPaint:this.fadePaint);
      if (this.retries > 0)
        paramCanvas.drawBitmap(this.overlayBitmap, j + this.iconOrigin.x, i + this.iconOrigin.y, null);
    }

    /**
     * Stores the screen point it draws at; hitsDot and distanceToScreen use that last point.
     */
    public final void drawDot(Canvas paramCanvas, float paramFloat1, float paramFloat2)
    {
      int i = 0;
      int j;
      if (this.highlighted)
      {
        j = DisplayUtils.dpToPx(12);
        i = j;
      }
      else
      {
        j = 0;
      }
      PointF localPointF = toScreenPoint(paramFloat1, paramFloat2);
      this.screenPosition = localPointF;
      float f1 = localPointF.x;
      int k = this.dotBitmap.getWidth() / 2;
      float f2 = f1 - k + j;
      float f3 = localPointF.y;
      int m = this.dotBitmap.getHeight() / 2;
      float f4 = f3 - m + i;
      paramCanvas.drawBitmap(this.dotBitmap, f2, f4, this.inactive?icons.dimPaint:null);
    }

    public final void init(ScanResult paramScanResult)
    {
      super.init(paramScanResult);
      // Starts half a sector (12.8571) into the channel's sector at radius 250; here the whole
      // coordinate goes through dpToPx, not just the 240 offset.
      PointF localPointF = RadarGeometry.polarToPoint(250.0F, 25.7142F * (-1 + this.channel) + 12.8571F);
      localPointF.x = DisplayUtils.dpToPx(240.0F + localPointF.x);
      localPointF.y = DisplayUtils.dpToPx(240.0F + localPointF.y);
      updateBounds(localPointF);
    }

    /**
     * Saved networks use the bordered icon and dot; both are reloaded so they match savedNetwork.
     */
    public final void setSavedNetwork(SavedNetwork paramSavedNetwork)
    {
      super.setSavedNetwork(paramSavedNetwork);
      if (paramSavedNetwork != null)
        this.iconBitmap = ((Bitmap)icons.smallBorderedIcons.get(this.security));
      else
        this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      if (this.savedNetwork != null)
        this.dotBitmap = ((Bitmap)icons.zoomBorderedIcons.get(this.security));
      else
        this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
    }

    public final boolean hitsIcon(float paramFloat1, float paramFloat2)
    {
      return this.bounds.contains(paramFloat1, paramFloat2);
    }

    /**
     * The margin is split between both sides, e.g. 20 widens each edge by 10.
     */
    public final boolean hitsIconArea(float paramFloat1, float paramFloat2, float paramFloat3)
    {
      RectF localRectF = new RectF();
      float f1 = paramFloat3 / 2.0F;
      float f2 = this.bounds.left - f1;
      float f3 = this.bounds.top - f1;
      float f4 = f1 + this.bounds.right;
      float f5 = f1 + this.bounds.bottom;
      localRectF.set(f2, f3, f4, f5);
      return localRectF.contains(paramFloat1, paramFloat2);
    }

    /**
     * Euclidean distance from position, not from the screen point.
     */
    public final float distanceTo(float paramFloat1, float paramFloat2)
    {
      float f1 = this.position.x - paramFloat1;
      float f2 = this.position.x - paramFloat1;
      float f3 = this.position.y - paramFloat2;
      float f4 = this.position.y - paramFloat2;
      return (float)Math.sqrt(f1 * f2 + f3 * f4);
    }

    /**
     * The text paints are shared through the static icons, so size and underline are set on every
     * call.
     */
    public final void drawLabel(Canvas paramCanvas)
    {
      Paint localPaint1 = icons.textPaint;
      icons.textPaint.setTextSize(WifiIcons.titleTextSize);
      int i;
      int j;
	  Paint localPaint2;
      if ((this.highlighted) || (this.connected))
      {
        i = DisplayUtils.dpToPx(4);
        j = DisplayUtils.dpToPx(8);
        localPaint1 = icons.shadowTextPaint;
        icons.shadowTextPaint.setTextSize(WifiIcons.shadowTextSize);
      }
      else
      {
        j = 0;
        i = 0;
      }
      localPaint2 = localPaint1;
      localPaint2.setUnderlineText(this.underlined);
      float f1 = position.x;
      float f2 = j + this.position.y + 6.0F;
      String label="";
      // SSIDs over 18 chars become 15 chars plus "...", which is 18 chars long.
      if (this.scanResult.SSID.length() > 18)
        label = this.scanResult.SSID.substring(0, 15) + "...";
      else
        label=this.scanResult.SSID;
      int i1 = DisplayUtils.dpToPx(-10);
      paramCanvas.drawText(label, i + f1, f2 - 2.0F + i1, localPaint2);
    }

    public final void drawLabelAt(Canvas paramCanvas, float paramFloat1, float paramFloat2)
    {
      int i = 0;
      Paint localPaint1 = icons.textPaint;
      // Double size and the full SSID. The highlight x shift of 12 is not passed through dpToPx,
      // but the y shift is.
      icons.textPaint.setTextSize(2 * WifiIcons.titleTextSize);
      int j;
      if (this.highlighted)
      {
        i = 12;
        j = DisplayUtils.dpToPx(22);
        localPaint1 = icons.shadowTextPaint;
        icons.shadowTextPaint.setTextSize(2 * WifiIcons.shadowTextSize);
      }
      else
      {
        j = 0;
      }
      Paint localPaint2 = localPaint1;
      localPaint2.setUnderlineText(this.underlined);
      PointF localPointF = toScreenPoint(paramFloat1, paramFloat2);
      String label=this.scanResult.SSID;
      paramCanvas.drawText(label, i + localPointF.x, j + localPointF.y, localPaint2);
    }

    public final AccessPoint newInstance()
    {
      return new RadarApMarker();
    }

    public final void update(ScanResult paramScanResult)
    {
      super.update(paramScanResult);
      // signal level clamped to [-90, -30] dBm
      int i = this.scanResult.level;
      if (i > -30)
        i = -30;
      else if (i < -90)
        i = -90;
      // After clamping, -30 dBm gives 69dp and -90 dBm gives 207dp, so a stronger signal gives a
      // smaller value.
      float f = DisplayUtils.dpToPx(Math.abs(2.3F * i));
      this.radius = f;
      if (this.savedNetwork != null)
        this.iconBitmap = ((Bitmap)icons.smallBorderedIcons.get(this.security));
      else
        this.iconBitmap = ((Bitmap)icons.smallIcons.get(this.security));
      if (this.savedNetwork != null)
        this.dotBitmap = ((Bitmap)icons.zoomBorderedIcons.get(this.security));
      else
        this.dotBitmap = ((Bitmap)icons.zoomIcons.get(this.security));
    }

    /**
     * Valid only after drawDot has set screenPosition; before that it tests around (0,0).
     */
    public final boolean hitsDot(float paramFloat1, float paramFloat2)
    {
      boolean isHit = false;
      int i = this.dotBitmap.getWidth() / 2;
      int j = this.dotBitmap.getHeight() / 2;
      RectF localRectF = new RectF(this.screenPosition.x - i, this.screenPosition.y - j, i + this.screenPosition.x, j + this.screenPosition.y);
      if (localRectF.contains(paramFloat1, paramFloat2))
        isHit = true;
      return isHit;
    }

    public final float distanceToScreen(float paramFloat1, float paramFloat2)
    {
      float f1 = this.screenPosition.x - paramFloat1;
      float f2 = this.screenPosition.x - paramFloat1;
      float f3 = this.screenPosition.y - paramFloat2;
      float f4 = this.screenPosition.y - paramFloat2;
      return (float)Math.sqrt(f1 * f2 + f3 * f4);
    }

    public final void markStale()
    {
      super.markStale();
      // The value is 276dp, beyond the 207dp a live entry can reach.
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
      // The counter is decremented after the test, so exactly 50 moves follow setTargetAngle;
      // later calls stop moving.
      if (remainingSteps-- > 0)
        updateBounds(new PointF(this.position.x + this.velocity.x, this.position.y + this.velocity.y));
      int i;

      if (this.stale)
      {
			// Stale markers lose 5 alpha per step: 255 reaches 0 after 51 steps and stays there;
			// live markers snap back to 255.
			i = this.fadePaint.getAlpha() - 5;
		      if (i <= 0)
		        i = 0;
      }
      else
        i = 255;
      this.fadePaint.setAlpha(i);
    }
  }
