/*
 * Runs as a single Robolectric test, either from main through JUnitCore or directly. It brings up
 * four local servers, fakes a Wi-Fi scan and binds the real service before launching the screen.
 * After launch it measures the window again and calls each SurfaceView's callbacks by hand so
 * their drawing starts, then advances three seconds of main looper time before capturing. writePng
 * composites window, surfaces and showing dialogs into one bitmap, and print walks the same view
 * tree as indented text. The servers are closed in a finally block, so a failed launch does not
 * leave them open.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.smartwifi.service.ICall;
import com.pritario.smartwifi.service.SmartWifiService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ConnectivityPageServer;
import replacement.NoticeServer;
import replacement.ReportServer;
import replacement.UpdateServer;

/**
 * The start: the replacement servers on loopback, the phone's Wi-Fi on with a few access points in
 * range, the real service bound, and MainActivity launched through the manifest's launcher intent
 * and taken through create, start and resume. It writes the screen to target/main-screen.png and
 * prints what the screen shows. Run it with main() or as a JUnit class (not a test of the suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp")
public class Launcher {

	/**
	 * Prints each failure's trace and exits with status 1 on any failure and 0 otherwise, so a
	 * calling script can tell the two apart.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// All four are created before the try, and each is closed in the finally block whatever
		// happens in between.
		UpdateServer update = new UpdateServer();
		NoticeServer notice = new NoticeServer();
		ReportServer report = new ReportServer();
		ConnectivityPageServer page = new ConnectivityPageServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi is on and the scan results are in place before the service is created or the
			// screen starts.
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setScanResults(accessPoints());

			Intent bind = new Intent(ICall.class.getName()).setPackage(app.getPackageName());
			// Creates the service, whose binder is then handed to every bind aimed at the
			// SmartWifiService component.
			SmartWifiService service = Robolectric.setupService(SmartWifiService.class);
			// Gives bind requests this component name and binder, so the screen's connection
			// receives the real service.
			shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SmartWifiService.class), service.onBind(bind));

			// Resolves the launcher activity from the manifest, so the class launched is whichever
			// one the manifest marks as the launcher.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
			// Runs create, start and resume and makes the window visible, which attaches the views
			// so they get a size.
			Activity activity = Robolectric.buildActivity(screen, launch).create().start().resume()
				.visible().get();
			View root = activity.getWindow().getDecorView();
			// Measures the decor view again at its current size, exact in both dimensions.
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			// The surfaces come up as on a phone.
			List<SurfaceView> surfaces = new ArrayList<SurfaceView>();
			// Collected once, then used both to fire the callbacks and to paint the surfaces into
			// the picture.
			collectSurfaces(root, surfaces);
			for (SurfaceView surface : surfaces) {
				SurfaceHolder holder = surface.getHolder();
				// Iterates over a copy, so a callback that adds or removes callbacks while running
				// does not disturb the loop.
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
					shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
					callback.surfaceCreated(holder);
					// Reports an RGBA_8888 surface at the view's own width and height, as a device
					// would after creation.
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
				}
			}
			// Three seconds of looper time lets delayed messages posted during startup run before
			// the capture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

			File png = new File("target/main-screen.png");
			// Creates target when it is missing; a false result because it already exists is
			// ignored.
			png.getParentFile().mkdirs();
			writePng(activity, root, surfaces, png);

			System.out.println("== Main screen (" + screen.getName() + ") ==");
			print(root, "");
			// Dialogs shown earlier and since dismissed are skipped.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("== Dialog: " + shadowOf(dialog).getTitle() + " ==");
					print(dialog.getWindow().getDecorView(), "");
				}
			}
			System.out.println("Screen written to " + png.getAbsolutePath());
		} finally {
			// Closed in the finally block, so the servers are shut even when launch or capture
			// throws.
			update.close();
			notice.close();
			report.close();
			page.close();
		}
	}

	/**
	 * Four scan results, one per row of name, capabilities and signal level in dBm.
	 */
	private static List<ScanResult> accessPoints() {
		List<ScanResult> list = new ArrayList<ScanResult>();
		String[][] aps = { { "Home", "[WPA2-PSK-CCMP][ESS]", "-48" }, { "Cafe Free", "[ESS]", "-67" },
			{ "Office", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", "-75" }, { "Old Router", "[WEP][ESS]", "-82" } };
		for (int i = 0; i < aps.length; i++) {
			ScanResult result = new ScanResult();
			result.SSID = aps[i][0];
			// The index gives each a distinct BSSID ending in 50 to 53; the single-digit suffix
			// holds only for up to ten rows.
			result.BSSID = "00:11:22:33:44:5" + i;
			result.capabilities = aps[i][1];
			result.level = Integer.parseInt(aps[i][2]);
			// 2412 + 25·i MHz, so 2412, 2437, 2462 and 2487 for the four rows.
			result.frequency = 2412 + 5 * i * 5;
			list.add(result);
		}
		return list;
	}

	/**
	 * Depth first in child order; it never descends into a SurfaceView, and a plain view adds
	 * nothing.
	 */
	private static void collectSurfaces(View view, List<SurfaceView> out) {
		if (view instanceof SurfaceView) {
			out.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectSurfaces(group.getChildAt(i), out);
			}
		}
	}

	/** The window, the surfaces' own drawing in their place below the views above them, and the showing dialogs on top. */
	private static void writePng(Activity activity, View root, List<SurfaceView> surfaces, File file) throws Exception {
		// Sized from the root's laid-out size; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Black first, so any area no view paints stays black instead of transparent in the PNG.
		canvas.drawColor(Color.BLACK);
		// The window's views are drawn first; each surface is then painted at its own place over
		// them.
		root.draw(canvas);
		int[] at = new int[2];
		for (SurfaceView surface : surfaces) {
			// getLocationInWindow fills at with the surface's left and top; translating there and
			// clipping to its size keeps its drawing within its bounds.
			surface.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			canvas.clipRect(0, 0, surface.getWidth(), surface.getHeight());
			surface.draw(canvas);
			canvas.restore();
			// the views above the surface in the window (later siblings of it and its parents)
			for (View branch = surface; branch != root; branch = (View) branch.getParent()) {
				// From the surface up to the root, each sibling after the current branch was drawn
				// later and lies above it, so it is painted again over the surface; for a surface
				// nested two deep, the siblings after it in its parent come first, then those
				// after the parent in the grandparent. The surface has to sit inside root for the
				// parent casts to hold.
				ViewGroup group = (ViewGroup) branch.getParent();
				for (int i = group.indexOfChild(branch) + 1; i < group.getChildCount(); i++) {
					View above = group.getChildAt(i);
					// Invisible and gone siblings are skipped, since calling draw on them directly
					// would paint them anyway.
					if (above.getVisibility() == View.VISIBLE) {
						// at is reused and now holds this sibling's position.
						above.getLocationInWindow(at);
						canvas.save();
						canvas.translate(at[0], at[1]);
						above.draw(canvas);
						canvas.restore();
					}
				}
			}
		}
		// The showing dialogs, over a dimmed screen, one below the other (the newest last).
		List<View> dialogs = new ArrayList<View>();
		int total = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View decor = dialog.getWindow().getDecorView();
				// Each dialog gets 90% of the window's width, 432 for a width of 480, and at most
				// the window's height, then is laid out at that size so getHeight below is set.
				decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
				decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
				dialogs.add(decor);
				// The summed height is used to centre the whole stack.
				total += decor.getHeight();
			}
		}
		if (!dialogs.isEmpty()) {
			// Black at alpha 0x66, about 40% opacity, over the whole picture, drawn only when a
			// dialog is showing.
			canvas.drawColor(0x66000000);
		}
		// For an 854-high window and dialogs totalling 300, y starts at 277; if they total more
		// than the window, they start at 0 and run off the bottom.
		float y = Math.max(0, (root.getHeight() - total) / 2f);
		for (View decor : dialogs) {
			canvas.save();
			// Centres each dialog across: (480 − 432) / 2 = 24 for the width above.
			canvas.translate((root.getWidth() - decor.getWidth()) / 2f, y);
			decor.draw(canvas);
			canvas.restore();
			y += decor.getHeight();
		}
		// The stream is closed in finally even if compress throws; PNG is lossless, so the quality
		// of 100 has no effect.
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** One line per visible view: its id, kind, text and state. */
	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			// getResourceEntryName throws for an id with no resource entry, such as one generated
			// at runtime, and the name is then left out.
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id without a name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become " / " so each view stays on a single output line.
			line.append(" \"").append(((TextView) view).getText().toString().replace("\n", " / ")).append('"');
		}
		if (view.getBackground() != null) {
			// Robolectric records the resource a drawable was created from; a value that is not
			// positive means no resource, and nothing is added.
			int res = shadowOf(view.getBackground()).getCreatedFromResId();
			if (res > 0) {
				line.append(" [").append(view.getResources().getResourceEntryName(res)).append(']');
			}
		}
		if (!view.isEnabled()) {
			line.append(" (disabled)");
		}
		line.append("  ").append(view.getWidth()).append('x').append(view.getHeight());
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of children is indented by two more spaces.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
