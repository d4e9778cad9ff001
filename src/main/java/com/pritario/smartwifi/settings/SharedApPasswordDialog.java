package com.pritario.smartwifi.settings;

import android.os.Bundle;
import android.widget.EditText;

import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Asks for the password of one shared access point before it is deleted: the manual delete
 * dialog with the access point's name as its title and its BSSID filled in and fixed.
 */
public final class SharedApPasswordDialog extends ManualDeleteDialog {

  /** Access point to delete. */
  private final ApInfo info;

  public SharedApPasswordDialog(SharedApSettings activity, ApInfo info) {
    super(activity);
    this.info = info;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setTitle(this.info.ssid);

    EditText bssidInput = (EditText) this.findViewById(R.id.edit_bssid);
    bssidInput.setText(this.info.bssid);
    bssidInput.setEnabled(false);
  }
}
