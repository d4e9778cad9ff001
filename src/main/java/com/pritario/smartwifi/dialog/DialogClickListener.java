package com.pritario.smartwifi.dialog;

import android.content.DialogInterface;

/**
 * Receives the button a ConfirmDialog was closed with: DialogInterface.BUTTON_POSITIVE,
 * BUTTON_NEGATIVE or BUTTON_NEUTRAL, or ConfirmDialog.BUTTON_BACK for the back key.
 */
public interface DialogClickListener {

	public abstract void onClick(DialogInterface dialog, int which);
}
