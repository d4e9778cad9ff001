package com.mocoplex.adlib;

import android.app.Activity;

/**
 * Plain stand-in for the Adlib ad SDK's base activity (the SDK is not available here). It adds
 * nothing to android.app.Activity: no ads are loaded or shown.
 */
public class AdlibActivity extends Activity {
}
