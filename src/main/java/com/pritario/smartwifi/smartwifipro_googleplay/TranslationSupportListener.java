/*
 * Handles the translation support dialog for the main activity. Positive composes a mail naming
 * the app's current language as source and the device's language as target. It then records an
 * event and offers the mail through a chooser, with toasts before and after. Negative shows
 * WrongTranslationDialog instead.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.DialogClickListener;

import java.util.Locale;

/**
 * Positive writes a mail that asks the user to confirm the source and target languages.
 * Negative opens WrongTranslationDialog. Other codes do nothing.
 */
final class TranslationSupportListener
implements DialogClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Toast.makeText(activity, activity.getString(R.string.thank_support), Toast.LENGTH_LONG).show();
			String language;
			// DeviceInfo.language becomes a display name in the default locale, so "ko" reads
			// "Korean" on an English device; a null language becomes "?".
			if (DeviceInfo.language != null) {
				language = new Locale(DeviceInfo.language).getDisplayLanguage();
			} else {
				language = "?";
			}
			// The body pairs each question with an answer line starting with "-> ", separates the
			// blocks with a blank line and closes with the thanks string.
			String body = activity.getString(R.string.what_source_language);
			body = body + "\n";
			body = body + "-> " + activity.getString(R.string.this_language);
			body = body + "\n\n";
			body = body + activity.getString(R.string.whar_destination_language);
			body = body + "\n";
			body = body + "-> " + language;
			body = body + "\n\n";
			body = body + activity.getString(R.string.is_above_correct);
			body = body + "\n\n";
			body = body + "*. " + activity.getString(R.string.thank_support);
			body = body + "\n";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			// The subject and the chooser title share the translation_support string.
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.translation_support));
			intent.putExtra(Intent.EXTRA_TEXT, body);
			AgentConfig.trackEvent("estimate", "translation_support", "click");
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.translation_support)));
			Toast.makeText(activity, activity.getString(R.string.thank_support), Toast.LENGTH_LONG).show();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			new WrongTranslationDialog(activity).show();
			return;
		}
	}

	TranslationSupportListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
