/*
 * Draws a radar of Wi-Fi access point markers on a SurfaceView and turns touches on it into
 * connect, profile-dialog and smart-connect actions. Events from the apManager and wifiController
 * listeners registered in onResume rebuild the marker lists under two semaphores and spread
 * markers that sit close together on one channel by setting target angles. Each event then asks
 * for a frame, either synchronously through drawFrame or through setFlag, which records a bit in
 * pendingFlags and starts a thread running drawRunnable. onDraw advances each marker one animation
 * step and layers the background slices, markers, labels, the dashed line to the selected entry,
 * the button, the long-press target, the multi-select overlay and the glass slices. initialize
 * must supply the collaborators before the surface exists, and surfaceCreated and surfaceDestroyed
 * decide whether any drawing happens.
 */
package com.pritario.smartwifi.radarview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.pritario.common.wifi.ConnectionObserver;
import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.SmartConnectController;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.accesspoint.ApSelectionListener;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DashedLineDrawer;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

public class RadarSurfaceView extends SurfaceView implements DialogInterface.OnDismissListener, SurfaceHolder.Callback, ConnectionObserver, ProfileListener, ApSelectionListener, Lifecycle {

    /**
     * Bit indices into pendingFlags, assigned in the static block. FLAG_IGNORE is never stored,
     * but passing it to setFlag still starts a draw thread, so it acts as a plain draw request.
     */
    static int FLAG_REFRESH;
    static int FLAG_UPDATE;
    static int FLAG_REDRAW;
    static int FLAG_SELECTION;
    static int FLAG_IGNORE;
    private static int FLAG_COUNT;
    /**
     * The ProfileDialog last opened from this view. onDismiss acts only when the dismissed dialog
     * is this object, then clears the field.
     */
    private ProfileDialog dialog;
    /**
     * Receives the surface callbacks after this view has done its own work. It is used without a
     * null check, so initialize must have set it.
     */
    private SurfaceHolder.Callback externalCallback;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN outside the button. The tenth one turns
     * the gesture into a long press.
     */
    private int moveCount;
    /**
     * True once the current gesture is a long press. It shifts the hit point 100 px above the
     * finger, draws the target bitmap and makes the release open the profile dialog.
     */
    private boolean longPressed;
    /**
     * True while the overlay for several overlapping markers is shown. While set, every touch
     * picks among the dimmed markers and onDraw draws no normal labels.
     */
    private boolean multiSelect;
    /**
     * Set when a gesture starts on the enabled auto-connect button, so that its moves and its
     * release go to handleButtonAction.
     */
    private boolean buttonActive;
    int frameDelay = 50;
    /**
     * Reset to 0 whenever setFlag receives FLAG_REDRAW.
     */
    int frameCounter;
    int retryCount = 0;
    Context context;
    private WifiController wifiController;
    WifiApManager apManager;
    private WifiIcons icons;
    private AppPreferences preferences;
    private SmartConnectController smartConnect;
    private Handler handler;
    /**
     * Passed to every ProfileDialog and used in wifi state 13 to create and send the share
     * reporter.
     */
    ApConnectionManager donkeyClient;
    private SoundPlayer soundPlayer;
    /**
     * Fourteen lists, one for each channel 1..14 at index channel - 1, rebuilt by reloadData. It
     * stays null until the first reload, which onLevelChanged checks for.
     */
    private List[] channelBuckets;
    private Thread drawThread = null;
    /**
     * Background slices drawn first. Their heights stack to 108 + 116 + 116 + 108 = 448 dp, the
     * same as their 448 dp width.
     */
    private Bitmap[] topBitmaps = new Bitmap[4];
    /**
     * Glass slices drawn last, over everything else. Each is 459 dp wide and together they stack
     * to 108 + 120 + 120 + 108 = 456 dp.
     */
    private Bitmap[] glassBitmaps = new Bitmap[4];
    Paint innerRingPaint = new Paint();
    Paint outerRingPaint = new Paint();
    List apList = new ArrayList();
    List previousList = new ArrayList();
    /**
     * apLock guards apList and previousLock guards previousList. Both lists are replaced rather
     * than cleared when rebuilt.
     */
    private Semaphore apLock = new Semaphore(1);
    Semaphore previousLock = new Semaphore(1);
    /**
     * Pending draw work. setFlag sets bits; reloadData and the event handlers clear single bits;
     * stopDrawThread and wifi state 3 clear them all. The static block has already set FLAG_COUNT
     * to 10 before any instance exists.
     */
    BitSet pendingFlags = new BitSet(RadarSurfaceView.FLAG_COUNT);
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. drawFrame returns at once while it is
     * false, and setFlag defers its work.
     */
    private boolean surfaceReady = false;
    /**
     * Records that setFlag ran with no surface. surfaceCreated clears it and sends message 1 to
     * the new handler instead.
     */
    private boolean redrawPending = false;
    /**
     * While true, setFlag starts no thread and drawFrame only marks the frame dirty.
     * stopDrawThread sets it back to false.
     */
    boolean drawingDisabled = false;
    /**
     * True when a frame was asked for but not drawn, either because drawing was disabled or
     * because no canvas could be locked.
     */
    boolean dirty = false;
    private Runnable drawRunnable = new RadarRunnable(this);
    /**
     * Point of the last release or of the long-press target, including the 100 px upward shift.
     * The target bitmap and the overlay dots and labels are drawn relative to it.
     */
    private PointF touchPoint = new PointF();
    private PointF lastPoint = new PointF();
    /**
     * Password kept from the profile dialog for sharing. Sharing needs it non-null together with
     * shareAp, and onShareFinished nulls both.
     */
    private String sharePassword = "";
    /**
     * Access point whose password may be shared when wifi state 13 or 16 arrives while it is still
     * the selected entry.
     */
    AccessPoint shareAp = null;
    private int selectedIndex = 0;
    /**
     * Receives message -1 from onWifiEvent in state 16.
     */
    Handler uiHandler = new ShareResultHandler(this);
    /**
     * Touch tolerance of 20 dp around marker icons, used by tap and hover hit tests. findApAt does
     * not use it.
     */
    private float hitSlop;
    private AutoConnectButton autoConnectButton;
    SurfaceHolder surfaceHolder;
    private Bitmap targetBitmap;

    static {
        FLAG_REFRESH = 0;
        FLAG_UPDATE = 1;
        FLAG_REDRAW = 2;
        FLAG_SELECTION = 3;
        FLAG_IGNORE = 9;
        FLAG_COUNT = 10;
    }

    public RadarSurfaceView(Context context) {
        super(context);
        Logger.log(this, Logger.callerInfo(), "@");
    }

    /**
     * The platform uses this two-argument form when it inflates the view from layout XML. Only
     * this constructor sets up the paints, the button, the holder callback and the bitmaps; the
     * other two only log.
     */
    public RadarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Constructed before the first dpToPx call; the instance is not kept.
        new DisplayUtils(context);
        this.innerRingPaint.setColor(Color.WHITE);
        this.innerRingPaint.setStyle(Paint.Style.STROKE);
        this.innerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(40));
        this.outerRingPaint.setColor(Color.WHITE);
        this.outerRingPaint.setStyle(Paint.Style.STROKE);
        this.outerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(195));
        this.hitSlop = DisplayUtils.dpToPx(20);
        this.autoConnectButton = new AutoConnectButton(context);
        // The button starts in state 1, the same state onWifiEvent gives it in state 2 when
        // nothing is connected.
        this.autoConnectButton.setState(1);
        this.pendingFlags.clear();
        this.surfaceHolder = getHolder();
        // Registering here routes surfaceCreated, surfaceChanged and surfaceDestroyed to this
        // view. onDestroy removes the registration.
        this.surfaceHolder.addCallback(this);
        Resources res = getResources();
        // Each slice is decoded at its dp size as ARGB_8888; the target bitmap below uses
        // ARGB_4444.
        this.topBitmaps[0] = DisplayUtils.decodeBitmap(res, R.drawable.radar_bg_1, DisplayUtils.dpToPx(448), DisplayUtils.dpToPx(108), Bitmap.Config.ARGB_8888);
        this.topBitmaps[1] = DisplayUtils.decodeBitmap(res, R.drawable.radar_bg_2, DisplayUtils.dpToPx(448), DisplayUtils.dpToPx(116), Bitmap.Config.ARGB_8888);
        this.topBitmaps[2] = DisplayUtils.decodeBitmap(res, R.drawable.radar_bg_3, DisplayUtils.dpToPx(448), DisplayUtils.dpToPx(116), Bitmap.Config.ARGB_8888);
        this.topBitmaps[3] = DisplayUtils.decodeBitmap(res, R.drawable.radar_bg_4, DisplayUtils.dpToPx(448), DisplayUtils.dpToPx(108), Bitmap.Config.ARGB_8888);
        this.glassBitmaps[0] = DisplayUtils.decodeBitmap(res, R.drawable.radar_glass_1, DisplayUtils.dpToPx(459), DisplayUtils.dpToPx(108), Bitmap.Config.ARGB_8888);
        this.glassBitmaps[1] = DisplayUtils.decodeBitmap(res, R.drawable.radar_glass_2, DisplayUtils.dpToPx(459), DisplayUtils.dpToPx(120), Bitmap.Config.ARGB_8888);
        this.glassBitmaps[2] = DisplayUtils.decodeBitmap(res, R.drawable.radar_glass_3, DisplayUtils.dpToPx(459), DisplayUtils.dpToPx(120), Bitmap.Config.ARGB_8888);
        this.glassBitmaps[3] = DisplayUtils.decodeBitmap(res, R.drawable.radar_glass_4, DisplayUtils.dpToPx(459), DisplayUtils.dpToPx(108), Bitmap.Config.ARGB_8888);
        this.targetBitmap = DisplayUtils.decodeBitmap(res, R.drawable.target, DisplayUtils.dpToPx(46), DisplayUtils.dpToPx(46), Bitmap.Config.ARGB_4444);
        Logger.log(this, Logger.callerInfo(), "@@", true);
    }

    public RadarSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.log(this, Logger.callerInfo(), "@@@");
    }

    /**
     * Returns the marker whose icon contains (x, y) and has the smallest distanceTo, or null if
     * none does. It also clears highlighted on every marker, so callers set it again only on the
     * result. Because the comparison is strict, the earlier marker in apList wins a tie.
     */
    private RadarApMarker findApAt(float x, float y) {
        RadarApMarker found = null;
        float nearest = Float.MAX_VALUE;
        float distance;
        try {
            this.apLock.acquire();
            for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                nextAp.highlighted = false;
                if (nextAp.hitsIcon(x, y)) {
                    distance = nextAp.distanceTo(x, y);
                    if (distance < nearest) {
                        found = nextAp;
                        nearest = distance;
                    }
                }
            }
            this.apLock.release();
            return found;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait for apLock is interrupted; the loop has not run, so found is
        // still null.
        return found;
    }

    /**
     * Drives the auto-connect button for one touch action. DOWN, UP and MOVE on a disabled button
     * return without drawing, and every other path ends in drawFrame. buttonActive is set on DOWN
     * and cleared on UP, so the whole gesture stays with the button.
     */
    private void handleButtonAction(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.autoConnectButton.isEnabled()) {
                    this.buttonActive = true;
                    this.autoConnectButton.setPressed(true);
                    break;
                }
                return;
            case MotionEvent.ACTION_UP:
                if (this.autoConnectButton.isEnabled()) {
                    this.buttonActive = false;
                    this.autoConnectButton.setPressed(false);
                    // A release counts only inside the button. If smartConnect is in state 1,
                    // the running smart connect is cancelled. A live or pending connection is
                    // disconnected, with the button disabled in state 4. Otherwise a smart connect
                    // starts.
                    if (this.autoConnectButton.hitTest((int) x, (int) y)) {
                        if (this.smartConnect.getState() == 1) {
                            this.smartConnect.cancelConnect();
                        } else if (this.wifiController.isConnected() || this.wifiController.isConnecting()) {
                            this.autoConnectButton.setEnabled(false);
                            this.autoConnectButton.setState(4);
                            this.wifiController.disconnect();
                        } else {
                            UsageStats.smartConnectButtonCount++;
                            this.smartConnect.start(this);
                        }
                    }
                    break;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                // While the finger slides, the pressed look follows whether it is over the button.
                // Nothing fires until the release.
                if (this.autoConnectButton.isEnabled()) {
                    if (this.autoConnectButton.hitTest((int) x, (int) y)) {
                        this.autoConnectButton.setPressed(true);
                        break;
                    } else {
                        this.autoConnectButton.setPressed(false);
                        break;
                    }
                }
                return;
            default:
                break;
        }
        drawFrame();
    }

    /**
     * Stacks the four slices at x = 17 dp, starting 11 dp down. Each next top is the previous top
     * plus that bitmap's pixel height; the second slice, for example, starts at 11 dp + 108 dp.
     */
    private void drawTopBitmaps(Canvas canvas) {
        int top = DisplayUtils.dpToPx(11);
        for (int i = 0; i < 4; i++) {
            canvas.drawBitmap(this.topBitmaps[i], DisplayUtils.dpToPx(17), top, null);
            top += this.topBitmaps[i].getHeight();
        }
    }

    /**
     * Checks in order: a long press opens the profile dialog; a saved network is connected; an
     * unsaved one opens the dialog, unless the auto-open preference is on and getSecurity is 5, in
     * which case an open configuration is saved and connected. No dialog opens while another
     * ProfileDialog is showing.
     */
    private void handleApClick(AccessPoint ap) {
        if (this.longPressed) {
            if (!ProfileDialog.isDialogShowing()) {
                this.dialog = new ProfileDialog(this.context, this.wifiController, ap, this.preferences, this.smartConnect, this.donkeyClient);
                this.dialog.setOnDismissListener(this);
                this.dialog.show();
                UsageStats.apTargetClickCount++;
            }
        } else if (ap.savedNetwork != null) {
            // The network is connected unless this marker is already the selected entry and the
            // controller reports a connection. Tapping the selected, connected access point
            // therefore only shows a toast, while tapping it when disconnected connects again.
            if (this.apManager.getSelectedEntry() == null || !this.apManager.getSelectedEntry().equals(ap) || !this.wifiController.isConnected()) {
                this.apManager.connectTo(ap, true);
            } else {
                Toast.makeText(this.context, ap.scanResult.SSID + this.context.getString(R.string.b_aleady_connected), Toast.LENGTH_SHORT).show();
            }
            UsageStats.apDirectClickCount++;
        } else if (!this.preferences.getAutoOpenAp() || ap.getSecurity() != 5) {
            if (!ProfileDialog.isDialogShowing()) {
                this.dialog = new ProfileDialog(this.context, this.wifiController, ap, this.preferences, this.smartConnect, this.donkeyClient);
                this.dialog.setOnDismissListener(this);
                this.dialog.show();
                UsageStats.apDirectClickCount++;
            }
        } else {
            // Builds an open configuration for the SSID and stores the id that addNetwork returns
            // in it. The configuration is attached to ap, enabled and saved before connectTo, so
            // the connect uses the stored id.
            SavedNetwork savedNetwork = WifiController.createSavedNetwork(this.context, WifiConfigFactory.createOpenConfig(ap.scanResult.SSID));
            savedNetwork.wifiConfig.networkId = this.wifiController.addNetwork(savedNetwork);
            ap.setSavedNetwork(savedNetwork);
            this.wifiController.enableNetwork(savedNetwork.wifiConfig.networkId, false);
            this.wifiController.saveConfiguration();
            this.apManager.connectTo(ap, false);
            UsageStats.apDirectClickCount++;
        }
    }

    /**
     * Same stacking as drawTopBitmaps, but from x = 10 dp and 7 dp down. The wider glass slices
     * therefore frame the background.
     */
    private void drawGlassBitmaps(Canvas canvas) {
        int top = DisplayUtils.dpToPx(7);
        for (int i = 0; i < 4; i++) {
            canvas.drawBitmap(this.glassBitmaps[i], DisplayUtils.dpToPx(10), top, null);
            top += this.glassBitmaps[i].getHeight();
        }
    }

    private void drawButton(Canvas canvas) {
        this.autoConnectButton.draw(canvas);
    }

    /**
     * Drawn only in multi-select. It shades the whole view with halfPaint, then draws the dot and
     * label of each dimmed marker, meaning the candidates marked by the tap release, relative to
     * touchPoint.
     */
    private void drawSelectionArea(Canvas canvas) {
        if (!this.multiSelect) {
            return;
        }
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), this.icons.halfPaint);
        try {
            this.apLock.acquire();
            for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                if (nextAp.dimmed) {
                    nextAp.drawDot(canvas, this.touchPoint.x, this.touchPoint.y);
                    nextAp.drawLabelAt(canvas, this.touchPoint.x, this.touchPoint.y);
                }
            }
            this.apLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this view, so a flag change and the thread start it may trigger happen
     * together. Without a surface, the request is only remembered in redrawPending.
     */
    final void setFlag(int flag) {
        synchronized (this) {
            if (flag != FLAG_IGNORE) {
                this.pendingFlags.set(flag);
            }
            if (flag == FLAG_REDRAW) {
                this.frameCounter = 0;
            }
            if (this.surfaceReady) {
                if (!this.drawingDisabled) {
                    // Each call starts a new thread named "Background" running drawRunnable.
                    // drawThread keeps only the latest one, which is the one stopDrawThread waits
                    // for.
                    this.drawThread = new Thread(null, this.drawRunnable, "Background");
                    this.drawThread.start();
                }
            } else {
                this.redrawPending = true;
            }
        }
    }

    /**
     * Drops every pending flag, enables drawing again and waits for the draw thread stored last to
     * finish. onPause and surfaceDestroyed call it. If the join is interrupted, drawThread keeps
     * its value.
     */
    private void stopDrawThread() {
        try {
            this.pendingFlags.clear();
            this.drawingDisabled = false;
            if (this.drawThread != null) {
                if (this.drawThread.isAlive()) {
                    this.drawThread.join();
                }
                this.drawThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds apList and channelBuckets from apManager.getEntries, casting each entry to
     * RadarApMarker, spreads crowded channels, rebuilds previousList, and finally swaps
     * FLAG_REFRESH for FLAG_REDRAW and FLAG_UPDATE. The lists are replaced with new ArrayLists, so
     * the old list objects are left unchanged.
     */
    private void reloadData() {
        List entries = this.apManager.getEntries();
        try {
            this.apLock.acquire();
            this.apList = new ArrayList();
            this.channelBuckets = new List[14];
            for (int i = 0; i < 14; i++) {
                this.channelBuckets[i] = new ArrayList();
            }
            for (AccessPoint entry : (List<AccessPoint>) entries) {
                RadarApMarker nextAp = (RadarApMarker) entry;
                this.apList.add(nextAp);
                // A marker on a channel outside 1..14, including 0, stays in apList but gets no
                // bucket, so this method sets no target angle for it.
                if (nextAp.channel <= 14 && nextAp.channel > 0) {
                    this.channelBuckets[nextAp.channel - 1].add(nextAp);
                }
            }
            this.apLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Markers on the same channel with close angles are fanned out so they don't overlap.
        for (int i = 0; i < 14; i++) {
            int lastAngle = 0;
            int matchCount = 0;
            int start = 0;
            // Markers are grouped in bucket order. A group is the first marker plus each following
            // one whose radius magnitude differs from that first marker's truncated radius by less
            // than 10.
            for (int pos = 0; pos < this.channelBuckets[i].size(); pos++) {
                RadarApMarker ap = (RadarApMarker) this.channelBuckets[i].get(pos);
                // lastAngle of 0 means no group is open yet. It holds the truncated radius of the
                // group's first marker, not an angle.
                if (lastAngle == 0) {
                    lastAngle = (int) ap.radius;
                    ap.setTargetAngle(12.8571f);
                    start = pos;
                } else if (Math.abs(Math.abs(lastAngle) - Math.abs(ap.radius)) < 10.0f) {
                    matchCount++;
                } else {
                    // Closes a group of matchCount + 1 markers. Example: radii 100, 105 and 108
                    // followed by 150 give count 3 and slice 25.714285 / 4 = 6.4286, so the three
                    // markers get 19.29, 12.86 and 6.43. The marker at 150 then gets 12.8571 and
                    // opens a new group.
                    if (matchCount > 0) {
                        int count = matchCount + 1;
                        float angleSlice = 25.714285f / (count + 1);
                        for (int j = count; j != 0; j--) {
                            ((RadarApMarker) this.channelBuckets[i].get(start)).setTargetAngle(j * angleSlice);
                            start++;
                        }
                        matchCount = 0;
                    }
                    // A marker alone gets 12.8571, half of 25.714285 and so the middle of the
                    // range the groups spread over.
                    ap.setTargetAngle(12.8571f);
                    lastAngle = (int) ap.radius;
                    start = pos;
                }
            }
            // The last group of a bucket has no following marker to close it, so it is spread here
            // with the same formula.
            if (matchCount > 0) {
                int count = matchCount + 1;
                float angleSlice = 25.714285f / (count + 1);
                for (int j = count; j != 0; j--) {
                    ((RadarApMarker) this.channelBuckets[i].get(start)).setTargetAngle(j * angleSlice);
                    start++;
                }
            }
        }
        // Previous entries may be null. Each previous marker gets the middle angle, with no
        // spreading.
        entries = this.apManager.getPreviousEntries();
        this.previousList = new ArrayList();
        try {
            this.previousLock.acquire();
            if (entries != null) {
                for (AccessPoint entry : (List<AccessPoint>) entries) {
                    RadarApMarker ap = (RadarApMarker) entry;
                    this.previousList.add(ap);
                    ap.setTargetAngle(12.8571f);
                }
            }
            this.previousLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Refresh is done. setFlag starts a draw thread for each flag, or records redrawPending if
        // there is no surface yet.
        this.pendingFlags.clear(FLAG_REFRESH);
        setFlag(FLAG_REDRAW);
        setFlag(FLAG_UPDATE);
    }

    @Override
    public final void onResume() {
        // Clears the shared selection and registers with both managers; onPause removes these
        // registrations again.
        this.shareAp = null;
        this.apManager.addListener(this);
        this.wifiController.addListener(this);
    }

    /**
     * The first switch sets the button's state and enabled flag; the second updates the lists and
     * flags. Every state, including those with no case, ends with drawFrame.
     */
    @Override
    public final void onWifiEvent(int state) {
        switch (state) {
            case 2:
                this.autoConnectButton.setEnabled(true);
                if (this.wifiController.isConnected()) {
                    this.autoConnectButton.setState(2);
                    break;
                }
                this.autoConnectButton.setState(1);
                break;
            case 3:
                this.autoConnectButton.setState(1);
                this.autoConnectButton.setEnabled(false);
                break;
            case 4:
                this.autoConnectButton.setState(1);
                this.autoConnectButton.setEnabled(false);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 15:
                this.autoConnectButton.setEnabled(true);
                // While smartConnect is in state 1, the button only becomes enabled and keeps its
                // current state.
                if (this.smartConnect.getState() != 1) {
                    this.autoConnectButton.setEnabled(true);
                    this.autoConnectButton.setState(2);
                }
                break;
            case 10:
                this.autoConnectButton.setEnabled(true);
                if (this.smartConnect.getState() != 1) {
                    this.autoConnectButton.setEnabled(true);
                    this.autoConnectButton.setState(1);
                }
                break;
            default:
                break;
        }
        switch (state) {
            // State 3 empties apList, so only previous markers remain. previousList is rebuilt
            // with middle angles only when previous entries exist. Every flag is then dropped
            // before FLAG_REDRAW is set.
            case 3: {
                this.pendingFlags.clear(FLAG_SELECTION);
                try {
                    this.apLock.acquire();
                    this.apList = new ArrayList();
                    this.apLock.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List entries = this.apManager.getPreviousEntries();
                if (entries != null) {
                    try {
                        this.previousLock.acquire();
                        this.previousList = new ArrayList();
                        for (AccessPoint ap : (List<AccessPoint>) entries) {
                            RadarApMarker nextAp = (RadarApMarker) ap;
                            this.previousList.add(nextAp);
                            nextAp.setTargetAngle(12.8571f);
                        }
                        this.previousLock.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.pendingFlags.clear();
                setFlag(FLAG_REDRAW);
                break;
            }
            // Unlike state 3, this empties apList but keeps previousList and the other pending
            // flags.
            case 4:
                this.pendingFlags.clear(FLAG_SELECTION);
                try {
                    this.apLock.acquire();
                    this.apList = new ArrayList();
                    this.apLock.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
            case 6:
            case 7:
                setFlag(FLAG_SELECTION);
                break;
            case 8:
                this.pendingFlags.clear(FLAG_SELECTION);
                drawFrame();
                break;
            case 10:
                this.pendingFlags.clear(FLAG_SELECTION);
                drawFrame();
                break;
            case 12:
            case 14:
                this.pendingFlags.clear(FLAG_SELECTION);
                break;
            case 13:
                this.pendingFlags.clear(FLAG_SELECTION);
                // Sharing needs shareAp to be the selected entry (the same object, compared with
                // ==), a non-null password and the share preference. The reporter gets the access
                // point, the password and the current time in milliseconds, and ShareCallback
                // receives the result.
                if (this.shareAp != null && this.sharePassword != null && this.apManager.getSelectedEntry() == this.shareAp && this.preferences.getShareAp()) {
                    Logger.error(this, Logger.callerInfo(), "radar");
                    WifiReporter request = this.donkeyClient.createReporter();
                    request.buildProvide(this.shareAp, this.sharePassword, System.currentTimeMillis());
                    this.donkeyClient.startRequest(request, new ShareCallback(this));
                }
                break;
            case 16: {
                this.pendingFlags.clear(FLAG_SELECTION);
                AccessPoint selectedEntry = this.apManager.getSelectedEntry();
                // The toast needs a selected entry with a scan result, a saved network and a saved
                // SSID; it shows the SSID from the scan result.
                if (!(selectedEntry == null || selectedEntry.scanResult == null || selectedEntry.savedNetwork == null || selectedEntry.savedNetwork.wifiConfig.SSID == null)) {
                    Toast.makeText(this.context, String.format(this.context.getString(R.string.it_is_captive_portal_format), selectedEntry.scanResult.SSID), Toast.LENGTH_SHORT).show();
                }
                if (this.shareAp != null && this.sharePassword != null && this.apManager.getSelectedEntry() == this.shareAp && this.preferences.getShareAp()) {
                    // Same share conditions as state 13, but here only message -1 goes to
                    // uiHandler and nothing is reported.
                    this.uiHandler.sendEmptyMessage(-1);
                }
                break;
            }
            default:
                break;
        }
        drawFrame();
    }

    /**
     * Supplies the collaborators. This must run before the surface is created, because
     * surfaceCreated uses wifiController and externalCallback.
     */
    public final void initialize(Context context, WifiController wifiController, WifiApManager apManager, WifiIcons icons, AppPreferences preferences, SmartConnectController smartConnect, SurfaceHolder.Callback callback, ApConnectionManager donkeyClient, SoundPlayer soundPlayer) {
        this.context = context;
        this.wifiController = wifiController;
        this.apManager = apManager;
        this.preferences = preferences;
        this.icons = icons;
        this.smartConnect = smartConnect;
        this.externalCallback = callback;
        this.donkeyClient = donkeyClient;
        this.soundPlayer = soundPlayer;
    }

    @Override
    public final void onConfigsChanged(List aps) {
        // The list argument is not used; the call only redraws.
        drawFrame();
    }

    @Override
    public final void onPause() {
        // Undoes the registrations made in onResume, then stops drawing, which waits for a running
        // draw thread.
        this.apManager.removeListener(this);
        this.wifiController.removeListener(this);
        stopDrawThread();
    }

    @Override
    public final void onScanEvent(int state) {
        // Event 101 swaps FLAG_UPDATE for FLAG_REFRESH. Event 102 refreshes and rebuilds the
        // markers. Events 103 and 106 drop FLAG_REFRESH and post message 2 after 100 ms.
        switch (state) {
            case 101:
                this.pendingFlags.clear(FLAG_UPDATE);
                setFlag(FLAG_REFRESH);
                break;
            case 102:
                this.wifiController.refresh();
                reloadData();
                break;
            case 103:
            case 106:
                this.pendingFlags.clear(FLAG_REFRESH);
                // The handler is created only in surfaceCreated, so before the first surface the
                // delayed message is skipped.
                if (this.handler != null) {
                    this.handler.sendEmptyMessageDelayed(2, 100L);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSelectionChanged(AccessPoint ap) {
        // Clearing the selection redraws at once on the caller's thread, while a new selection
        // goes through setFlag and a draw thread.
        if (ap == null) {
            drawFrame();
        } else {
            setFlag(FLAG_SELECTION);
        }
    }

    @Override
    public final void onDestroy() {
        // Only the holder callback is removed here; the listeners were removed in onPause.
        this.surfaceHolder.removeCallback(this);
    }

    @Override
    public final void onLevelChanged(int rssi) {
        // Spreads only the selected entry's channel bucket again, grouping by scan level instead
        // of radius. Example: levels -50, -55, -58 and then -70 give differences 5 and 8, so the
        // first three form a group. The difference 20 closes it with angles 19.29, 12.86 and 6.43,
        // and -70 gets 12.8571.
        RadarApMarker selectedEntry = (RadarApMarker) this.apManager.getSelectedEntry();
        // Only channels 1..14 have a bucket.
        if (selectedEntry != null && this.channelBuckets != null && selectedEntry.channel > 0 && selectedEntry.channel <= 14) {
            int start = 0;
            int lastLevel = 0;
            int matchCount = 0;
            for (int i = 0; i < this.channelBuckets[selectedEntry.channel - 1].size(); i++) {
                RadarApMarker ap = (RadarApMarker) this.channelBuckets[selectedEntry.channel - 1].get(i);
                if (lastLevel == 0) {
                    lastLevel = ap.scanResult.level;
                    ap.setTargetAngle(12.8571f);
                    start = i;
                } else if (Math.abs(Math.abs(lastLevel) - Math.abs(ap.scanResult.level)) < 10) {
                    matchCount++;
                } else {
                    if (matchCount > 0) {
                        int count = matchCount + 1;
                        float angleSlice = 25.714285f / (count + 1);
                        for (int j = count; j != 0; j--) {
                            ((RadarApMarker) this.channelBuckets[selectedEntry.channel - 1].get(start)).setTargetAngle(j * angleSlice);
                            start++;
                        }
                        matchCount = 0;
                    }
                    ap.setTargetAngle(12.8571f);
                    lastLevel = ap.scanResult.level;
                    start = i;
                }
            }
            if (matchCount > 0) {
                int count = matchCount + 1;
                float angleSlice = 25.714285f / (count + 1);
                for (int j = count; j != 0; j--) {
                    ((RadarApMarker) this.channelBuckets[selectedEntry.channel - 1].get(start)).setTargetAngle(j * angleSlice);
                    start++;
                }
            }
        }
        // Set even when nothing is selected or there are no buckets yet.
        setFlag(FLAG_REDRAW);
    }

    /**
     * Draws one frame on the caller's thread. onDraw runs while holding the holder's monitor, and
     * the canvas is posted in the finally block, so an exception in onDraw still unlocks it.
     */
    protected final void drawFrame() {
        if (!this.surfaceReady) {
            return;
        }
        if (this.drawingDisabled) {
            this.dirty = true;
            return;
        }
        Canvas canvas = null;
        try {
            canvas = this.surfaceHolder.lockCanvas(null);
            synchronized (this.surfaceHolder) {
                if (canvas != null) {
                    this.dirty = false;
                    onDraw(canvas);
                } else {
                    this.dirty = true;
                }
            }
        } finally {
            if (canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public final void onStateChanged(int event) {
        // Maps smartConnect events to the button. Event 1 gives state 3. Event 2 gives state 2
        // when connected or connecting, otherwise 1. Event 3 gives state 2 and event 4 gives state
        // 1. Each of these also enables the button.
        switch (event) {
            case 1:
                this.autoConnectButton.setEnabled(true);
                this.autoConnectButton.setState(3);
                break;
            case 2:
                this.autoConnectButton.setEnabled(true);
                if (!this.wifiController.isConnected() && !this.wifiController.isConnecting()) {
                    this.autoConnectButton.setState(1);
                    break;
                }
                this.autoConnectButton.setState(2);
                break;
            case 3:
                this.autoConnectButton.setEnabled(true);
                this.autoConnectButton.setState(2);
                break;
            case 4:
                this.autoConnectButton.setEnabled(true);
                this.autoConnectButton.setState(1);
                break;
            default:
                break;
        }
        drawFrame();
    }

    public final void requestRedraw() {
        // Public way to draw a frame synchronously.
        drawFrame();
    }

    @Override
    public final void onFilteringChanged() {
        // A filter change rebuilds the markers the same way scan event 102 does.
        this.wifiController.refresh();
        reloadData();
    }

    public final void cancelMultiSelect() {
        // Closes the overlay without choosing. The dimmed marks stay until the next short tap
        // recomputes them.
        this.multiSelect = false;
        drawFrame();
    }

    public final boolean isMultiSelecting() {
        return this.multiSelect;
    }

    /**
     * Ends a share: the kept password and access point are dropped, so they are not sent again.
     */
    final void onShareFinished() {
        this.sharePassword = null;
        this.shareAp = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the dialog this view opened is handled, and only result codes 1 and 2 change
        // anything.
        if (dialog == this.dialog) {
            switch (this.dialog.resultCode) {
                case 1:
                    // A connect request adds a new network. Its password is kept for sharing only
                    // when getSecurity is 0, 1, 2 or 3. Otherwise the existing network is updated
                    // and any pending share is dropped.
                    if (this.dialog.connectRequested) {
                        this.dialog.connectResult.wifiConfig.networkId = this.wifiController.addNetwork(this.dialog.connectResult);
                        int securityLevel = this.dialog.accessPoint.getSecurity();
                        if (securityLevel == 3 || securityLevel == 2 || securityLevel == 1 || securityLevel == 0) {
                            this.sharePassword = new String(this.dialog.password);
                            this.shareAp = this.dialog.accessPoint;
                        }
                    } else {
                        this.dialog.connectResult.wifiConfig.networkId = this.wifiController.updateNetwork(this.dialog.connectResult);
                        this.sharePassword = null;
                        this.shareAp = null;
                    }
                    // In both branches the result is attached to the access point, enabled, saved
                    // and then connected to.
                    this.dialog.accessPoint.setSavedNetwork(this.dialog.connectResult);
                    this.wifiController.enableNetwork(this.dialog.connectResult.wifiConfig.networkId, false);
                    this.wifiController.saveConfiguration();
                    this.apManager.connectTo(this.dialog.accessPoint, false);
                    break;
                case 2:
                    // Forgetting removes every saved network with the same SSID (saved SSIDs are
                    // quoted) and then filters that SSID out.
                    for (SavedNetwork nextNetwork : (List<SavedNetwork>) this.wifiController.getSavedNetworks(false)) {
                        if (nextNetwork.wifiConfig.SSID.equals(AccessPoint.convertToQuotedString(this.dialog.accessPoint.scanResult.SSID))) {
                            this.wifiController.removeNetwork(nextNetwork.wifiConfig.networkId);
                        }
                    }
                    this.wifiController.addFilter(new FilteringItem(this.dialog.accessPoint.scanResult.SSID));
                    this.wifiController.saveConfiguration();
                    break;
                default:
                    break;
            }
            // Dropped so a later dismissal of the same dialog is ignored.
            this.dialog = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Draw order is also stacking order: background, markers with their labels, previous
        // markers, the dashed line, the selected marker, the button, the target, the overlay and
        // the glass.
        if (canvas != null) {
            drawTopBitmaps(canvas);
            int mode = this.preferences.getApShowMode();
            try {
                this.apLock.acquire();
                if (this.apList != null) {
                    for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                        // Every marker takes one animation step before any icon is drawn, so all
                        // icons in a frame use updated positions.
                        nextAp.animateStep();
                    }
                    for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                        nextAp.drawIcon(canvas);
                    }
                    if (!this.multiSelect) {
                        for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                            boolean saved = nextAp.savedNetwork != null;
                            // ApShowMode 1 labels every marker, mode 0 only those with a saved
                            // network, and any other mode none; a highlighted marker is always
                            // labelled. In multi-select drawSelectionArea draws the labels
                            // instead.
                            if ((mode == 1 || (mode == 0 && saved)) || nextAp.highlighted) {
                                nextAp.drawLabel(canvas);
                            }
                        }
                    }
                }
                this.apLock.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // Previous markers are drawn after the current ones and get no labels.
                this.previousLock.acquire();
                if (this.previousList != null) {
                    for (RadarApMarker previousAp : (List<RadarApMarker>) this.previousList) {
                        previousAp.animateStep();
                        previousAp.drawIcon(canvas);
                    }
                }
                this.previousLock.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The dashed line, the selected entry and the button are drawn after both locks are
            // released.
            RadarApMarker entry = (RadarApMarker) this.apManager.getSelectedEntry();
            if (entry != null) {
                DashedLineDrawer line = this.icons.dashLine;
                // The dashed line runs from the fixed point dpToPx(240), dpToPx(240) to the selected
                // marker. It uses style 0 when connected and 1 otherwise.
                PointF src = new PointF(DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(240));
                PointF dst = entry.getPosition();
                Path linePath = new Path();
                linePath.moveTo(src.x, src.y);
                linePath.lineTo(dst.x, dst.y);
                line.dashPath = linePath;
                if (this.wifiController.isConnected()) {
                    this.icons.dashLine.draw(canvas, 0);
                } else {
                    this.icons.dashLine.draw(canvas, 1);
                }
            }
            // The selected marker is drawn again, with its label, above the line and the other
            // markers, whatever the label mode.
            entry = (RadarApMarker) this.apManager.getSelectedEntry();
            if (entry != null) {
                entry.drawIcon(canvas);
                entry.drawLabel(canvas);
            }
            drawButton(canvas);
            if (this.longPressed) {
                // Centres the target on touchPoint by subtracting half its width and height.
                canvas.drawBitmap(this.targetBitmap, this.touchPoint.x - this.targetBitmap.getWidth() / 2, this.touchPoint.y - this.targetBitmap.getHeight() / 2, null);
            }
            drawSelectionArea(canvas);
            // Drawn last, so the glass covers the markers, the button and the overlay.
            drawGlassBitmaps(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go first to multi-select, then to an active button gesture, then to normal
        // marker handling. The method always returns true, so the view receives the whole gesture.
        RadarApMarker last = null;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (this.multiSelect) {
            // In multi-select every DOWN, MOVE and UP highlights the nearest dimmed marker whose
            // dot contains the point. A release clicks that marker, and it ends multi-select even
            // when nothing was hit.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    try {
                        this.apLock.acquire();
                        Iterator iterator = this.apList.iterator();
                        float nearest = Float.MAX_VALUE;
                        float distance;
                        while (iterator.hasNext()) {
                            RadarApMarker nextAp = (RadarApMarker) iterator.next();
                            nextAp.highlighted = false;
                            if (nextAp.dimmed && nextAp.hitsDot(x, y)) {
                                distance = nextAp.distanceToScreen(x, y);
                                if (distance < nearest) {
                                    nearest = distance;
                                    last = nextAp;
                                }
                            }
                        }
                        this.apLock.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (last != null) {
                        last.highlighted = true;
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        if (last != null) {
                            last.highlighted = false;
                            handleApClick(last);
                        }
                        this.multiSelect = false;
                    }
                    drawFrame();
                    break;
                default:
                    break;
            }
        } else if (this.buttonActive) {
            handleButtonAction(action, x, y);
        } else {
            RadarApMarker found;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A down on the button hands the gesture to handleButtonAction, which sets
                    // buttonActive so that later events follow it.
                    if (this.autoConnectButton.hitTest((int) x, (int) y)) {
                        handleButtonAction(action, x, y);
                        break;
                    }
                    // A new gesture starts with no moves counted and no long press.
                    this.moveCount = 0;
                    this.longPressed = false;
                    try {
                        this.apLock.acquire();
                        for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                            nextAp.highlighted = nextAp.hitsIconArea(x, y, this.hitSlop);
                        }
                        this.apLock.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    drawFrame();
                    break;
                case MotionEvent.ACTION_UP:
                    // A long press aims 100 px above the finger, and the release uses that same
                    // shifted point.
                    if (this.longPressed) {
                        y -= 100.0f;
                    }
                    this.touchPoint.x = x;
                    this.touchPoint.y = y;
                    if (this.longPressed) {
                        found = findApAt(x, y);
                        if (found != null) {
                            found.highlighted = false;
                            handleApClick(found);
                        }
                    } else {
                        // On a short tap every marker within hitSlop is marked dimmed as a
                        // candidate and loses its highlight.
                        int candidateCount = 0;
                        try {
                            this.apLock.acquire();
                            Iterator iterator = this.apList.iterator();
                            while (iterator.hasNext()) {
                                RadarApMarker nextAp = (RadarApMarker) iterator.next();
                                boolean contains = nextAp.hitsIconArea(x, y, this.hitSlop);
                                nextAp.highlighted = false;
                                nextAp.dimmed = contains;
                                if (contains) {
                                    candidateCount++;
                                    last = nextAp;
                                }
                            }
                            this.apLock.release();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // With two or more candidates, for example two overlapping icons, the
                        // overlay opens instead of a click. A single candidate is clicked
                        // directly.
                        if (candidateCount > 1) {
                            this.multiSelect = true;
                        } else if (last != null) {
                            handleApClick(last);
                            last.highlighted = false;
                        }
                    }
                    this.longPressed = false;
                    drawFrame();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveCount++;
                    // The tenth move event makes a long press, however far the finger has moved.
                    // Before that, moves only update the hover highlight.
                    if (this.moveCount >= 10) {
                        y -= 100.0f;
                        this.touchPoint.x = x;
                        this.touchPoint.y = y;
                        this.longPressed = true;
                        found = findApAt(x, y);
                        if (found != null) {
                            found.highlighted = true;
                        }
                    } else {
                        try {
                            this.apLock.acquire();
                            for (RadarApMarker nextAp : (List<RadarApMarker>) this.apList) {
                                nextAp.highlighted = nextAp.hitsIconArea(x, y, this.hitSlop);
                            }
                            this.apLock.release();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    drawFrame();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log(this, Logger.callerInfo(), "  ", true);
        // Only forwards the size change; this view keeps no size state.
        this.externalCallback.surfaceChanged(holder, format, width, height);
        Logger.log(this, Logger.callerInfo(), "end of surfaceChanged", true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The order matters. reloadData runs before surfaceReady is set, so its setFlag calls only
        // record redrawPending. That is replayed as message 1 once the handler exists, and then a
        // static frame of background, button and glass is drawn before the external callback runs.
        Canvas c = null;
        Logger.log(this, Logger.callerInfo(), "surfaceCreated", true);
        if (this.wifiController.hasScanResults()) {
            this.wifiController.refresh();
            reloadData();
        }
        this.surfaceReady = true;
        this.handler = new RadarHandler(this);
        if (this.redrawPending) {
            this.redrawPending = false;
            // Sent to the handler created just above, so the deferred draw is not lost.
            this.handler.sendEmptyMessage(1);
        }
        try {
            // This first frame has no markers; they appear with the next drawFrame or draw thread.
            c = this.surfaceHolder.lockCanvas(null);
            if (c != null) {
                Logger.log(this, Logger.callerInfo(), "!!!", true);
                drawTopBitmaps(c);
                drawButton(c);
                drawGlassBitmaps(c);
            }
        } finally {
            if (c != null) {
                this.surfaceHolder.unlockCanvasAndPost(c);
            }
        }
        this.externalCallback.surfaceCreated(holder);
        Logger.log(this, Logger.callerInfo(), "end of surfaceCreated", true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here setFlag defers its redraws to surfaceCreated again. Pending work is dropped and
        // the draw thread is joined before the external callback learns that the surface is gone.
        this.surfaceReady = false;
        this.redrawPending = false;
        stopDrawThread();
        this.externalCallback.surfaceDestroyed(holder);
    }
}
