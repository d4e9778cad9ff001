package com.pritario.smartwifi.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Asks for the password of one shared access point before it is deleted. It uses the manual
 * delete dialog's layout with the BSSID filled in and fixed.
 */
public final class SharedApPasswordDialog extends Dialog
  implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /** Access point to delete. */
  private final ApInfo info;

  private EditText passwordInput;
  private Button okButton;
  private Button cancelButton;

  /** Password input by the user. */
  public String password = "";

  /** Dismiss result: 1 after OK, 3 otherwise, as in ManualDeleteDialog. */
  public int result = 3;

  public SharedApPasswordDialog(SharedApSettings activity, ApInfo info) {
    super(activity);
    this.info = info;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    this.okButton.setEnabled(s.length() > 0);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing.
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // do nothing.
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked)
      this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
    else
      this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                      InputType.TYPE_TEXT_VARIATION_PASSWORD);
  }

  @Override
  public final void onClick(View v) {
    if (v == this.okButton) {
      this.password = this.passwordInput.getText().toString();
      this.result = 1;
      this.dismiss();
    } else if (v == this.cancelButton) {
      this.cancel();
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    View contentView = this.getLayoutInflater().inflate(R.layout.dialog_shared_ap_bssid_password, null);
    this.setContentView(contentView);
    this.setTitle(this.info.ssid);

    EditText bssidInput = (EditText) contentView.findViewById(R.id.edit_bssid);
    bssidInput.setText(this.info.bssid);
    bssidInput.setEnabled(false);

    this.passwordInput = (EditText) contentView.findViewById(R.id.edit_password);
    this.okButton = (Button) contentView.findViewById(R.id.button_ok);
    this.cancelButton = (Button) contentView.findViewById(R.id.button_cancel);

    this.okButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    ((CheckBox) contentView.findViewById(R.id.check_show_password)).setOnCheckedChangeListener(this);
    this.passwordInput.addTextChangedListener(this);

    // The password starts empty, so OK starts disabled.
    this.okButton.setEnabled(false);
  }
}
