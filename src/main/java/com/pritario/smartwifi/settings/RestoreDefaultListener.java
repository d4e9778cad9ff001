package com.pritario.smartwifi.settings;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Listener responsible for restoring default app preference values.
 *
 */
final class RestoreDefaultListener implements DialogClickListener {

  /**
   * Calling activity.
   */
  final AdvancedSettings activity;

  /**
   * Ctor.
   *
   * @param activity Calling activity
   */
  RestoreDefaultListener(AdvancedSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int result) {
    switch (result) {
      case DialogInterface.BUTTON_POSITIVE:
        /* Restore the default values and show them */
        AdvancedSettings.appSettings.resetToDefaults();
        this.activity.loadPreferenceValues();
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        // Any other button is ignored.
        dialog.cancel();
        break;
    }
  }
}
