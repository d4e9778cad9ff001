/*
 * Shows the auto-on items held by the wifi controller in a list, with an add button that reflects
 * the current wifi connection. init must run before show, because show, the list and the button
 * logic all use the controller. When the SIM is not ready, show only disables the button with a
 * notice; it neither builds the list nor registers for wifi events, and hide skips the matching
 * teardown. Adding and editing go through an edit dialog. When that dialog closes with result 0 or
 * 1, the page rebuilds the list, sends it to the service client and saves it.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;

import java.util.Iterator;
import java.util.List;

public class AutoOnMenuView
extends AbstractMenuView
implements DialogInterface.OnDismissListener,
View.OnClickListener,
AdapterView.OnItemClickListener,
ProfileListener {
    /**
     * True only when a telephony service exists and its SIM state is ready, decided once in the
     * two-argument constructor.
     */
    boolean simReady = false;
    private AppPreferences settings;
    private AddressLookup addressLookup;
    /**
     * The controller's list reference taken in init, shared with the adapter and passed on to
     * sendAutoOnList.
     */
    private List autoOnItems;
    private WifiController wifiController;
    private ListView listView;
    private AutoOnItemAdapter adapter;
    private Button addButton;
    private AutoOnEditDialog dialog;
    private Context context;
    private ServiceClient serviceClient;

    public AutoOnMenuView(Context context) {
        super(context);
    }

    public AutoOnMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.simReady = true;
        if (telephonyManager == null) {
            this.simReady = false;
        } else if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            this.simReady = false;
        }
        this.previousSelector = R.drawable.menu_5_previous_selector;
        this.nextSelector = R.drawable.menu_5_next_selector;
        this.titleSelector = R.drawable.menu_5_title_selector;
        this.backgroundColor = R.color.color_transparent;
        this.title = this.context.getString(R.string.auto_onoff);
    }

    /**
     * Called from show after addButton is found, because updateAddButton uses it. The list height
     * fits every row at 5 + 55 dp per row, so three items give 170 dp, converted to pixels.
     */
    private void setupList() {
        this.listView = (ListView)this.findViewById(R.id.autoap_list);
        this.adapter = new AutoOnItemAdapter(this.context, this.autoOnItems);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.updateAddButton();
        ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
        layoutParams.height = DisplayUtils.dpToPx(5 + 55 * this.listView.getCount());
        this.listView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing when the SIM is not ready, keeping the text set in show.
     */
    private void updateAddButton() {
        if (this.simReady) {
            // Uses the non-short-circuit & so both the SSID and BSSID getters run, and both must
            // be non-null. Any failed condition ends in the connect-first text. An item already
            // holding this BSSID, compared case-insensitively, is checked before the
            // 00:00:00:00:00:00 case.
            if (this.wifiController.isConnected() && this.wifiController.getConnectionInfo() != null && (this.wifiController.getConnectionInfo().getSSID() != null & this.wifiController.getConnectionInfo().getBSSID() != null)) {
                String bssid = this.wifiController.getConnectionInfo().getBSSID();
                boolean alreadyAdded = false;
                Iterator iterator = this.wifiController.getAutoOnItems().iterator();
                while (iterator.hasNext()) {
                    AutoOnItem autoOnItem = (AutoOnItem)iterator.next();
                    if (autoOnItem.getBssid() != null && autoOnItem.getBssid().equalsIgnoreCase(bssid)) {
                        alreadyAdded = true;
                    }
                }
                if (alreadyAdded) {
                    this.addButton.setEnabled(false);
                    this.addButton.setText(this.context.getString(R.string.aleady_same_ap));
                    return;
                }
                if (bssid.equalsIgnoreCase("00:00:00:00:00:00")) {
                    this.addButton.setEnabled(false);
                    this.addButton.setText(this.context.getString(R.string.unknown));
                    return;
                }
                this.addButton.setEnabled(true);
                this.addButton.setText(String.format(this.context.getString(R.string.auto_onoff_btn), this.wifiController.getConnectionInfo().getSSID()));
                return;
            }
            this.addButton.setEnabled(false);
            this.addButton.setText(this.context.getString(R.string.connect_ap_first));
        }
    }

    @Override
    public final void hide() {
        if (this.shown) {
            // Only a SIM-ready show registered the listener and built the list, so only then are
            // they torn down; the view references are dropped either way.
            if (this.simReady) {
                this.wifiController.removeListener(this);
                this.listView.removeAllViewsInLayout();
            }
            this.listView = null;
            this.addButton = null;
            this.shown = false;
        }
    }

    @Override
    public final void onWifiEvent(int state) {
        // Every wifi event re-evaluates the add button against the current connection.
        this.updateAddButton();
    }

    public final void init(WifiController wifiController, AppPreferences appPreferences, ServiceClient serviceClient, AddressLookup addressLookup) {
        this.wifiController = wifiController;
        this.autoOnItems = this.wifiController.getAutoOnItems();
        this.settings = appPreferences;
        this.serviceClient = serviceClient;
        this.addressLookup = addressLookup;
    }

    @Override
    public final void onConfigsChanged(List list) {
    }

    @Override
    public final void show() {
        // The shown flag makes repeated calls do nothing until hide runs.
        if (!this.shown) {
            this.addButton = (Button)this.findViewById(R.id.add_item);
            if (!this.simReady) {
                this.addButton.setText(this.context.getString(R.string.not_run_without_usim));
                this.addButton.setEnabled(false);
            } else {
                this.setupList();
                this.wifiController.addListener(this);
                this.addButton.setOnClickListener(this);
            }
            this.shown = true;
        }
    }

    @Override
    public final void onScanEvent(int status) {
    }

    @Override
    public final void onLevelChanged(int level) {
    }

    @Override
    public final void onFilteringChanged() {
    }

    @Override
    public void onClick(View view) {
        // The static isActive check keeps a second edit dialog from opening. This path passes no
        // item, unlike onItemClick, which passes the tapped one.
        if (view == this.addButton && !AutoOnEditDialog.isActive()) {
            this.dialog = new AutoOnEditDialog(this.context, this.wifiController, null, this.serviceClient, this.settings, this.addressLookup);
            this.dialog.setOnDismissListener(this);
            this.dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissals of any other dialog are ignored.
        if (dialogInterface == this.dialog) {
            // Results 0 and 1 refresh the list, send it, and save it. Any other result changes
            // nothing.
            if (this.dialog.result != 0 && this.dialog.result != 1) {
                return;
            }
            this.setupList();
            this.serviceClient.sendAutoOnList(this.autoOnItems);
            this.wifiController.saveAutoOnItems(this.context);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        AutoOnItem autoOnItem = (AutoOnItem)adapterView.getItemAtPosition(position);
        // Opens the edit dialog for the tapped item unless one is already open, and the same
        // onDismiss handling applies.
        if (AutoOnEditDialog.isActive()) {
            return;
        }
        this.dialog = new AutoOnEditDialog(this.context, this.wifiController, autoOnItem, this.serviceClient, this.settings, this.addressLookup);
        this.dialog.setOnDismissListener(this);
        this.dialog.show();
    }

}
