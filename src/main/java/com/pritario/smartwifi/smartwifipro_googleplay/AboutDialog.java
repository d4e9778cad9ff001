package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The About dialog of the options menu: the app's name, its version and a short text. OK closes
 * it.
 */
final class AboutDialog extends Dialog implements View.OnClickListener {
	private final MainActivity activity;

	AboutDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_title);
		setContentView(R.layout.dialog_about);
		((TextView) findViewById(R.id.about_version)).setText(
			activity.getString(R.string.about_version, DeviceInfo.versionName));
		findViewById(R.id.button_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
}
