package com.pritario.smartwifi.adlibr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.daum.adam.publisher.s;

/**
 * The Ad@m network's place in the Adlib ad container (R.id.ads). Ad@m reports a failed ad to
 * adFailedListener (AdamListener), which marks this view failed; failed() then takes it out of
 * the container, so the container moves past it.
 */
public class SubAdlibAdViewAdam extends FrameLayout {
	/** Set once Ad@m has reported a failed ad. */
	boolean adFailed = false;
	final s adFailedListener = new AdamListener(this);

	public SubAdlibAdViewAdam(Context context) {
		super(context);
	}

	public SubAdlibAdViewAdam(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Leaves the container after a failed ad. */
	void failed() {
		ViewGroup container = (ViewGroup) getParent();
		if (container != null) {
			container.removeView(this);
		}
	}
}
