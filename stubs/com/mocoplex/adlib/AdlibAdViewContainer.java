package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the Adlib ad SDK's ad container view (the SDK is not available here). It is
 * an empty FrameLayout: no ad is ever loaded into it.
 */
public class AdlibAdViewContainer extends FrameLayout {

	public AdlibAdViewContainer(Context context) {
		super(context);
	}

	public AdlibAdViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
