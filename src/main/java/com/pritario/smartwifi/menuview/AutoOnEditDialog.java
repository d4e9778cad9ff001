/*
 * Edits one auto-on entry, or creates one for the access point the device is connected to, in a
 * dialog. show forces onCreate to run first. With no item given, onCreate builds a new item from
 * the current connection's SSID, BSSID and a street name looked up in the app language. When there
 * is no connection it clears canShow, so show posts a toast and dismisses instead of displaying.
 * Pressing OK sets result to save, and dismiss then copies the checkboxes and name field back into
 * item. The static showing flag is set in onCreate and cleared on cancel or dismiss, and isActive
 * reports it.
 */
package com.pritario.smartwifi.menuview;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;

import java.util.Locale;

public final class AutoOnEditDialog extends Dialog implements View.OnClickListener {
    // values of result
    private static final int RESULT_SAVE = 0;
    private static final int RESULT_CANCEL = 2;

    private Context context;
    private AppPreferences settings;
    WifiController wifiController;
    private ServiceClient serviceClient;
    private AddressLookup addressLookup;
    /**
     * Cleared by onCreate when no connection can seed a new item, and by the OK handler when
     * telephony is missing or the SIM is not ready; show reads it only after create has run.
     */
    private boolean canShow = true;
    /**
     * True only when the dialog was opened without an item, so OK also saves the new item and
     * records the current cell.
     */
    private boolean creating = false;
    /**
     * Shared by all instances, so isActive tells callers whether any of these dialogs is open.
     */
    static boolean showing = false;

    public AutoOnItem item;
    /**
     * Stays RESULT_CANCEL unless OK is pressed; dismiss writes the form back into item only when
     * it equals RESULT_SAVE.
     */
    public int result = RESULT_CANCEL;
    private View contentView;
    private EditText nameEdit;
    private Button okButton;
    private Button cancelButton;
    private CheckBox autoOnCheck;
    private CheckBox autoOffCheck;
    private CheckBox addCellCheck;
    private Button removeButton;
    private Button extendAreaButton;

    public AutoOnEditDialog(Context context, WifiController wifiController, AutoOnItem item, ServiceClient serviceClient, AppPreferences settings, AddressLookup addressLookup) {
        super(context);
        this.context = context;
        this.wifiController = wifiController;
        this.item = item;
        this.settings = settings;
        this.serviceClient = serviceClient;
        this.addressLookup = addressLookup;
    }
    
    public static boolean isActive() {
    	return showing;
    }

    @Override
    public final void cancel() {
        result = RESULT_CANCEL;
        // Result is reset before super.cancel because the platform cancel goes on to call dismiss,
        // which must then skip writing the form back.
        showing = false;
        super.cancel();
    }

    @Override
    public final void dismiss() {
        // Only a save copies the form back; cancelling leaves item as it was.
        if (result == RESULT_SAVE) {
            item.setAutoOn(autoOnCheck.isChecked());
            item.setAutoOff(autoOffCheck.isChecked());
            item.setAddCell(addCellCheck.isChecked());
            item.setName(nameEdit.getText().toString());
        }
        super.dismiss();
        showing = false;
    }

    @Override
    public final void onClick(final View v) {
        if (v == okButton) {
            if (creating) {
                // A new item is passed to saveItem first, and only afterwards is its current
                // serving cell added to the same object.
                wifiController.saveItem(item);
                
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation location = null;
                
                if (telephonyManager != null) {
                    location = telephonyManager.getCellLocation();
                    
                    if (location != null) {
                        // A null result from toCellIds adds no cell.
                        AutoOnItem.CellIds cellIds = AutoOnItem.toCellIds(location, telephonyManager.getPhoneType());
                        
                        if (cellIds != null) {
                            item.addCell(cellIds);
                        }
                    }
                }
                
                if (telephonyManager == null) {
                    canShow = false;
                } else if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    canShow = false;
                }
            }

            // Setting result before dismiss is what makes dismiss write the checkboxes and name
            // into item.
            result = RESULT_SAVE;
            dismiss();
        } else if (v == removeButton) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(item.getTitle());
            dialog.setMessage(context.getString(R.string.q_remove));
            // The confirm dialog gets no cancel listener; the remove listener is handed this
            // dialog.
            dialog.setButtons(context.getString(R.string.ok), context.getString(R.string.cancel), null, new RemoveItemClickListener(this));
            dialog.show();
        } else if (v == cancelButton) {
            cancel();
        } else if (v == extendAreaButton) {
            final ConfirmDialog cd = new ConfirmDialog(context);
            cd.setTitle(context.getString(R.string.extend_range_dlg_title));
            cd.setMessage(context.getString(R.string.extend_range_dlg_message));
            // An info-only dialog with a single OK button and no listener.
            cd.setButtons(context.getString(R.string.ok), null, null, null);
            cd.show();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Set at creation, even when show will then refuse to display.
        showing = true;
        contentView = this.getLayoutInflater().inflate(R.layout.dialog_autoon_item, null);
        setContentView(contentView);
        this.nameEdit = (EditText) contentView.findViewById(R.id.edit_name);
        this.okButton = (Button) contentView.findViewById(R.id.button_ok);
        this.cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.autoOnCheck = (CheckBox) contentView.findViewById(R.id.chk_auto_on);
        this.autoOffCheck = (CheckBox) contentView.findViewById(R.id.chk_auto_off);
        this.addCellCheck = (CheckBox) contentView.findViewById(R.id.chk_add_cell);
        this.extendAreaButton = (Button) contentView.findViewById(R.id.btn_extend_area_question);
        this.extendAreaButton.setOnClickListener(this);
        this.removeButton = (Button) contentView.findViewById(R.id.button_remove);
        
        // No item means a new entry: the remove button is hidden and an item is built from the
        // current connection.
        if (item == null) {
            creating = true;
            removeButton.setVisibility(View.GONE);
            
            // Both SSID and BSSID must be non-null; the connection info is fetched anew for each
            // check.
            if (wifiController.getConnectionInfo() != null &&
                (wifiController.getConnectionInfo().getSSID() != null) &
                (wifiController.getConnectionInfo().getBSSID() != null)) {
                
                String addr = null;
                // The address is resolved in the app's chosen language; a null address leaves the
                // name null.
                Address address = addressLookup.lookup(new Locale(settings.getAppLanguage()));
                
                if (address != null) {
                    addr = address.getThoroughfare();
                }
                
                this.item = new AutoOnItem(wifiController.getConnectionInfo().getSSID(), wifiController.getConnectionInfo().getBSSID(), addr);
                nameEdit.setText(addr);
            } else {
                canShow = false;
            }
        } else {
            this.removeButton.setOnClickListener(this);
        }

        // The fields are filled from the item only when showing is allowed, since with canShow
        // false no new item was built.
        if (canShow) {
            this.setTitle(item.getTitle());
            autoOnCheck.setChecked(item.isAutoOn());
            autoOffCheck.setChecked(item.isAutoOff());
            addCellCheck.setChecked(item.isAddCell());
            nameEdit.setText(item.getName());
        }
        
        super.onCreate(savedInstanceState);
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
    public final void show() {
        // When showing is not allowed, the user is asked to connect to an access point and the
        // dialog is dismissed without saving. onCreate, which decides that, runs first.
        create();
        if (canShow) {
            super.show();
        } else {
            Toast.makeText(context, context.getString(R.string.connect_ap_first), Toast.LENGTH_LONG).show();
            // dismiss runs here with result still RESULT_CANCEL, so nothing is written to item.
            dismiss();
        }
    }

}
