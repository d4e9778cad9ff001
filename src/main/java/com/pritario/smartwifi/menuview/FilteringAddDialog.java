/*
 * Asks the user for an access point name to add as a filter item. The OK button is enabled only
 * while the field has text. On OK the name is stored in item and rejected with a toast if the
 * controller already holds an equal filter. It is then checked against saved network profiles, and
 * a match opens a confirm dialog offering to delete that profile, keeping this dialog open.
 * Otherwise result becomes RESULT_SAVE and the dialog closes, so callers read item and result
 * afterwards. The static showing flag tracks whether any of these dialogs is open.
 */
package com.pritario.smartwifi.menuview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

public final class FilteringAddDialog extends Dialog implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    // values of result
    static final int RESULT_SAVE = 1;
    private static final int RESULT_CANCEL = 2;

    Context context;
    WifiController wifiController;
    static boolean showing = false;

    /**
     * Created up front, so onClick only needs to fill in the ssid.
     */
    public FilteringItem item = new FilteringItem();
    /**
     * Becomes RESULT_SAVE only after a name has passed every check in onClick.
     */
    public int result = RESULT_CANCEL;
    private View contentView;
    private EditText ssidEdit;
    private Button okButton;
    private Button cancelButton;

    public FilteringAddDialog(Context context, WifiController wifiController) {
        super(context);
        this.context = context;
        this.wifiController = wifiController;
    }

    private void updateOkButton(final String text) {
        // Example: deleting all the text gives length 0 and disables OK.
        this.okButton.setEnabled(text.length() > 0);
    }
    
    public static boolean isActive() {
    	return showing;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        updateOkButton(s.toString());
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void cancel() {
        // Reset before super.cancel, which in turn dismisses the dialog.
        result = RESULT_CANCEL;
        showing = false;
        super.cancel();
    }

    @Override
    public final void dismiss() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.ssidEdit.getWindowToken(), 0);
        super.dismiss();
        showing = false;
    }

    @Override
    public final void onClick(final View v) {
        if (v == okButton) {
            final String ssid = this.ssidEdit.getText().toString();

            // Empty text shows an invalid-name message instead of saving.
            if (ssid != null && ssid.length() > 0) {
                this.item.ssid = ssid;
                
                // containsFilter judges duplicates from the item whose ssid was just set.
                if (!wifiController.containsFilter(this.item)) {
                    boolean ok = true;
                    
                    for (SavedNetwork network : (List<SavedNetwork>) wifiController.getSavedNetworks(false)) {
                        // Saved profile SSIDs are stored in quotes, so the typed name is quoted
                        // before comparing.
                        if (network.wifiConfig.SSID.equals(AccessPoint.convertToQuotedString(ssid))) {
                        	final ConfirmDialog delDialog = new ConfirmDialog(context);
                            delDialog.setMessage(context.getString(R.string.q_aleady_same_ap_remove_profile));
                            delDialog.setButtons(context.getString(R.string.delete), context.getString(R.string.cancel), null, new DeleteProfileClickListener(this, ssid));
                            delDialog.show();                        
                            // Each matching profile opens its own confirm dialog, and any match
                            // keeps this dialog open; the delete listener gets this dialog and the
                            // name.
                            ok = false;
                        }
                    }
                    
                    // Only when no saved profile matched does the dialog close as a save.
                    if (ok) {
                        result = RESULT_SAVE;
                        dismiss();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.aleady_same_ap), Toast.LENGTH_SHORT).show();
                }
            } else {
                Logger.showMessage(context, context.getString(R.string.invalid_ap_name));
            }
        } else if (v == cancelButton) {
            cancel();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        showing = true;
        contentView = this.getLayoutInflater().inflate(R.layout.dialog_filtering_item, null);
        setContentView(contentView);
        setTitle(context.getString(R.string.add_new_filter_item));
        ((TextView) contentView.findViewById(R.id.text_comment)).setText(context.getString(R.string.input_filtering_ap_name));
        this.ssidEdit = (EditText) contentView.findViewById(R.id.edit_ssid);
        this.okButton = (Button) contentView.findViewById(R.id.button_ok);
        this.cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.ssidEdit.addTextChangedListener(this);
        // Focus changes go to a separate listener; this class's own onFocusChange is empty.
        this.ssidEdit.setOnFocusChangeListener(new SsidFocusChangeListener(this));
        // Sets the initial state, so OK starts disabled when the field is empty.
        updateOkButton(this.ssidEdit.getText().toString());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back cancels, so result resets and showing clears before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
