package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;

import java.util.Locale;

/**
 * Positive (-1) writes a mail that asks the user to confirm the source and target languages.
 * Negative (-2) opens WrongTranslationDialog. Other codes do nothing.
 */
final class TranslationSupportListener
implements com.pritario.smartwifi.dialog.DialogClickListener {

	final MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (i == -1) {
			Toast.makeText(activity, activity.getString(R.string.thank_support), Toast.LENGTH_LONG).show();
			String s;
			// The language name is shown in the default locale; for example, "de" shows as
			// "German" under an English locale. A null language shows "?".
			if (DeviceInfo.language != null) {
				s = new Locale(DeviceInfo.language).getDisplayLanguage();
			} else {
				s = "?";
			}
			// The body alternates each question with a "-> " answer line and ends with the
			// thank-you text.
			String s1 = activity.getString(R.string.what_source_language);
			s1 = s1 + "\n";
			s1 = s1 + "-> " + activity.getString(R.string.this_language);
			s1 = s1 + "\n\n";
			s1 = s1 + activity.getString(R.string.whar_destination_language);
			s1 = s1 + "\n";
			s1 = s1 + "-> " + s;
			s1 = s1 + "\n\n";
			s1 = s1 + activity.getString(R.string.is_above_correct);
			s1 = s1 + "\n\n";
			s1 = s1 + "*. " + activity.getString(R.string.thank_support);
			s1 = s1 + "\n";
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
			intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.translation_support));
			intent.putExtra("android.intent.extra.TEXT", s1);
			AgentConfig.trackEvent("estimate", "translation_support", "click");
			// The chooser lets the user pick which mail app sends the message.
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.translation_support)));
			Toast.makeText(activity, activity.getString(R.string.thank_support), Toast.LENGTH_LONG).show();
		} else if (i == -2) {
			new WrongTranslationDialog(activity).show();
			return;
		}
	}

	TranslationSupportListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
}
