package com.pritario.smartwifi.settings;

import android.content.DialogInterface;

import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 * Generic do nothing listener.
 *
 */
final class NoOpDialogListener implements DialogClickListener {

  /**
   * Reference to the calling activity.
   */
  final AdvancedSettings activity;


  /**
   * The reference is kept, but clicks are ignored. This is used where the button only needs to
   * close the dialog.
   */
  NoOpDialogListener(AdvancedSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // do nothing.
  }
}
