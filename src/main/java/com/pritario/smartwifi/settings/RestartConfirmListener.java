/*
 * Handles the language restart prompt: on the positive button it returns result code 999 with the
 * activity's shared result intent and finishes AdvancedSettings; any other button leaves the
 * screen open.
 */
package com.pritario.smartwifi.settings;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Listener responsible for restarting the application.
 *
 */
final class RestartConfirmListener implements DialogClickListener {

  /**
   * Calling activity.
   */
  final AdvancedSettings activity;

  /**
   * Ctor.
   *
   * @param activity Calling activity
   */
  RestartConfirmListener(AdvancedSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int result) {
    if (result == DialogInterface.BUTTON_POSITIVE) {
      this.activity.setResult(999, this.activity.resultIntent);
      this.activity.finish();
    }
  }
}
