/*
 * Shows an update notice built from the UpNotiInfo held by a LinkLauncher, with an update button
 * and a later button. In forced mode the later button is hidden and dismissing does not call
 * onDismissed. Each click is reported through AgentConfig.trackEvent.
 */
package com.pritario.common.upnoti;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

public final class UpNotiDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private UpNotiInfo info;
    private LinkLauncher upNotiListener;

    private TextView messageView;
    private Button laterButton;
    private Button updateButton;

    public UpNotiDialog(Activity activity, LinkLauncher upNotiListener) {
        super(activity);
        this.activity = activity;
        this.upNotiListener = upNotiListener;
        // info is read from the listener once, here, and onCreate and dismiss use this reference
        // afterwards.
        this.info = this.upNotiListener.getInfo();
    }

    @Override
    public final void dismiss() {
        // A forced notice skips the onDismissed callback, but the dialog still closes through
        // super.dismiss.
        if (!info.forced) {
            upNotiListener.onDismissed();
        }
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        if (v == updateButton) {
            AgentConfig.trackEvent("upnoti", "update", "click");
            upNotiListener.onUpdate();
            dismiss();
        } else if (v == laterButton) {
            AgentConfig.trackEvent("upnoti", "later", "click");
            dismiss();
        } else {
            AgentConfig.trackEvent("upnoti", "backkey", "click");
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_upnoti, null);
        setContentView(v);

        setTitle(info.title);

        updateButton = (Button) v.findViewById(R.id.button_update);
        laterButton = (Button) v.findViewById(R.id.button_later);
        // The message view is created in code and placed inside the layout's ScrollView, so long
        // messages can scroll.
        messageView = new TextView(activity);

        ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollview);

        scrollView.addView(messageView);

        messageView.setTextColor(Color.BLACK);
        messageView.setText(info.message);
        updateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        // Hiding the later button leaves update as the only button offered.
        if (info.forced) {
            laterButton.setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);
    }
}
