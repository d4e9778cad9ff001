/*
 * Collects a BSSID and a password for deleting a shared access point. The OK button is enabled
 * only while the password is non-empty and the BSSID is exactly 17 characters long. On either
 * button the typed values are copied into public fields, and result becomes 1 on OK and 3 on
 * cancel, so a dismiss listener can read the outcome afterward. The static dialogShowing flag is
 * true from onCreate until the dialog is cancelled or dismissed.
 */
package com.pritario.smartwifi.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Dialog used as part of the shared access point management feature.
 *
 */
public class ManualDeleteDialog extends Dialog
  implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
	
  /** Is the dialog showing? */
  static boolean dialogShowing = false;
  
  /** UI View. */
  private View contentView;
  
  /** MAC address. */
  private EditText bssidInput;
  
  /** Password. */
  private EditText passwordInput;
  
  /** Show password option. */
  private CheckBox showPasswordBox;
  
  /** Button to delete the access point. */
  private Button okButton;
  
  /** Button to cancel the delete. */
  private Button cancelButton;

  /** Password input by the user. */
  public String password;
  
  /** BSSID input by the user. */
  public String bssid;
  
  /** Dismiss result. */
  public int result;

  /** Calling context. */
  private Context context;

  /**
   * Ctor.
   *
   * @param context Calling context
   */
  public ManualDeleteDialog(Context context) {
    // These defaults mean a dialog closed without OK reads as result 3 with empty strings.
    super(context);

    this.result = 3;
    this.password = "";
    this.bssid = "";
    this.context = context;
  }

  /**
   * Disable/enable OK button based on the inputted data.
   *
   * @param bssid Access point BSSID
   * @param passwd Access point password
   */
  private void updateOkButton(String bssid, String passwd) {
    boolean enable = false;

    // 17 is the length of a colon-separated MAC such as "00:11:22:33:44:55": six pairs plus five
    // colons. Only the length is checked here.
    if ((passwd.length() > 0) && (bssid.length() == 17))
      enable = true;

    this.okButton.setEnabled(enable);
  }

  @Override
  public final void afterTextChanged(Editable s) {
    // Both text fields share this watcher, so it rereads both of them rather than using s.
    updateOkButton(this.bssidInput.getText().toString(),
                   this.passwordInput.getText().toString());
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing.
  }

  @Override
  public final void cancel() {
    // Result 3 is set before super.cancel. Dialog.cancel also leads to dismiss, so the override
    // below still hides the keyboard and clears the flag.
    this.result = 3;
    dialogShowing = false;
    super.cancel();
  }

  @Override
  public final void dismiss() {
    // hide the soft keyboard.
    InputMethodManager imm =
      (InputMethodManager) this.context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden before super.dismiss, while the password field still has its window
    // token.
    imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);

    super.dismiss();
    // Cleared after super.dismiss, on cancel as well as on OK.
    dialogShowing = false;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Checked shows the password as plain text; unchecked masks it again.
    if (isChecked)
      this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
    else
      this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                      InputType.TYPE_TEXT_VARIATION_PASSWORD);
  }

  @Override
  public final void onClick(View v) {
    // Copied before the button is checked, so the fields hold the typed text after either OK or
    // cancel.
    this.password = this.passwordInput.getText().toString();
    this.bssid = this.bssidInput.getText().toString();

    if (v == this.okButton) {
      // Result is set before dismiss so that the dismiss listener sees 1.
      this.result = 1;
      this.dismiss();
    } else if (v == this.cancelButton) {
      this.cancel();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // onCreate runs on the first show, which is when the flag is raised.
    dialogShowing = true;
    this.contentView = this.getLayoutInflater().inflate(R.layout.dialog_shared_ap_bssid_password, null);
    this.setContentView(this.contentView);
    this.setTitle(this.context.getString(R.string.shared_ap_manual_delete));

    this.bssidInput = (EditText) this.contentView.findViewById(R.id.edit_bssid);
    this.passwordInput = (EditText) this.contentView.findViewById(R.id.edit_password);
    this.showPasswordBox = (CheckBox) this.contentView.findViewById(R.id.check_show_password);
    this.okButton = (Button) this.contentView.findViewById(R.id.button_ok);
    this.cancelButton = (Button) this.contentView.findViewById(R.id.button_cancel);

    this.okButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    this.showPasswordBox.setOnCheckedChangeListener(this);
    this.passwordInput.addTextChangedListener(this);
    this.bssidInput.addTextChangedListener(this);
    this.bssidInput.setOnFocusChangeListener(this);
    this.passwordInput.setOnFocusChangeListener(this);

    // Called with the initial empty strings, so OK starts disabled.
    updateOkButton(this.bssid, this.password);
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // enable the soft keyboard.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back routes through cancel, so it sets result 3 before the default key handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) this.cancel();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // do nothing.
  }
}
