package com.pritario.smartwifi.settings;

import android.content.DialogInterface;

/**
 * Cancel listener of SharedApSettings' progress dialog: backing out of the wait leaves the screen.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

  /**
   * Activity owning the dialog.
   */
  final SharedApSettings activity;

  ProgressCancelListener(SharedApSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.activity.finish();
  }
}
