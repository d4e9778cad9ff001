/*
 * Both buttons share this one listener, and onClick tells Send from Cancel by comparing the
 * clicked view with the stored Send button. Every click closes the dialog; Send first opens a
 * chooser for the mail.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

/**
 * Opened from the translation support dialog: the user types a wrong word or sentence and its
 * correction; Send writes them, with the app's language, into a mail to the feedback address.
 */
final class WrongTranslationDialog extends Dialog implements View.OnClickListener {
	/**
	 * Used to look up strings and to start the chooser.
	 */
	private final MainActivity activity;
	private EditText wrongText;
	private EditText correctText;
	/**
	 * Kept so onClick can tell Send from Cancel by identity.
	 */
	private Button sendButton;

	WrongTranslationDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wrong_translation_title);
		setContentView(R.layout.dialog_wrong_translation);
		wrongText = (EditText) findViewById(R.id.edit_wrong_word);
		correctText = (EditText) findViewById(R.id.edit_correct_word);
		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Any other view is Cancel and only falls through to dismiss.
		if (view == sendButton) {
			// DeviceInfo.language holds a language code, shown by name in the device's own
			// language (for example "fr" gives "French" on an English device); null gives "?".
			String language = DeviceInfo.language != null
				? new Locale(DeviceInfo.language).getDisplayLanguage() : "?";
			// The body has three blocks: the language line, then each text under its label, with
			// blank lines between them.
			String body = activity.getString(R.string.this_language) + " -> " + language + "\n\n"
				+ activity.getString(R.string.wrong_translation_wrong) + ":\n"
				+ wrongText.getText() + "\n\n"
				+ activity.getString(R.string.wrong_translation_correct) + ":\n"
				+ correctText.getText() + "\n";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients, even for one.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.wrong_translation_title));
			intent.putExtra(Intent.EXTRA_TEXT, body);
			// The chooser lets the user pick the mail app, and its title reuses the dialog's
			// title.
			activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.wrong_translation_title)));
		}
		// Runs for both buttons, so after Send the dialog closes while the chooser is open.
		dismiss();
	}
}
