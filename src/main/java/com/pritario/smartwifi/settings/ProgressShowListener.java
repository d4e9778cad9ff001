package com.pritario.smartwifi.settings;

import android.content.DialogInterface;

import com.pritario.smartwifi.log.Logger;

/**
 * Show listener of SharedApSettings' progress dialog. The dialog only waits; showing it changes
 * nothing, and the debug log notes it.
 */
final class ProgressShowListener implements DialogInterface.OnShowListener {

  /**
   * Activity owning the dialog.
   */
  final SharedApSettings activity;

  ProgressShowListener(SharedApSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    Logger.debug("AAA", Logger.callerInfo());
  }
}
