package com.pritario.smartwifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to three buttons (positive, negative, neutral, in that
 * order). A null label leaves its button out. A button reports its code to the listener and then
 * closes the dialog; without a listener it only closes it. The back key reports BUTTON_BACK.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	/** Reported when the dialog is closed with the back key instead of a button. */
	public static final int BUTTON_BACK = 0;

	private static final int[] BUTTON_CODES = { DialogInterface.BUTTON_POSITIVE,
		DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

	/** The ids AlertDialog gives its buttons. */
	private static final int[] BUTTON_IDS = { android.R.id.button1, android.R.id.button2,
		android.R.id.button3 };

	private final String[] labels = new String[3];
	private String message;
	private boolean titled = false;
	private DialogClickListener listener;

	public ConfirmDialog(Context context) {
		super(context);
		setOnCancelListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		titled = title != null;
		super.setTitle(title);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Sets the labels of the positive, negative and neutral buttons (null leaves one out) and the
	 * listener they report to (null: the buttons only close the dialog).
	 */
	public void setButtons(String positive, String negative, String neutral, DialogClickListener listener) {
		labels[0] = positive;
		labels[1] = negative;
		labels[2] = neutral;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!titled) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Context context = getContext();
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		ScrollView scroll = new ScrollView(context);
		TextView text = new TextView(context);
		text.setText(message);
		scroll.addView(text);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] == null) {
				continue;
			}
			Button button = new Button(context);
			button.setId(BUTTON_IDS[i]);
			button.setText(labels[i]);
			button.setTag(BUTTON_CODES[i]);
			button.setOnClickListener(this);
			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onClick(this, (Integer) view.getTag());
		}
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onClick(this, BUTTON_BACK);
		}
	}
}
