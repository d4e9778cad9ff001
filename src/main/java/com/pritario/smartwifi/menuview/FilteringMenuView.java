/*
 * Registers with the wifi controller while shown, so each filtering change rebuilds the list from
 * the controller's items, read under the controller's lock. Adding runs through an add dialog
 * whose saved item is handed to the controller's addFilter. Removing one item or all items goes
 * through a confirm dialog whose delete button gets a listener bound to this page. init must
 * supply the controller and preferences before show.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

/**
 * Menu page listing filtered access points. The add and remove-all buttons are enabled only when
 * AP filtering is enabled in the preferences.
 */
public class FilteringMenuView
extends AbstractMenuView
implements DialogInterface.OnDismissListener,
View.OnClickListener,
AdapterView.OnItemClickListener,
ProfileListener {
    FilteringItemAdapter adapter;
    WifiController wifiController;
    /**
     * Filtering items read from the controller in setupList, replaced on each rebuild.
     */
    List filterList;
    private AppPreferences settings;
    private ListView listView;
    private Button addButton;
    private Button removeAllButton;
    private FilteringAddDialog dialog;
    private Context context;

    public FilteringMenuView(Context context) {
        super(context);
    }

    public FilteringMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.previousSelector = R.drawable.menu_5_previous_selector;
        this.nextSelector = R.drawable.menu_5_next_selector;
        this.titleSelector = R.drawable.menu_5_title_selector;
        this.backgroundColor = R.color.color_transparent;
        this.title = context.getString(R.string.ap_filitering);
        this.context = context;
    }

    private void setupList() {
        this.listView = (ListView)this.findViewById(R.id.filtering_list);
        // The filter lock brackets reading the filtering items and building the adapter.
        WifiController.acquireLock(this.wifiController.lockObject, true);
        this.filterList = this.wifiController.getFilteringItems();
        this.adapter = new FilteringItemAdapter(this.context, this.filterList);
        WifiController.releaseLock(this.wifiController.lockObject);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
        // Sized for all rows at 5 + 55 dp per row, so four items give 225 dp.
        layoutParams.height = DisplayUtils.dpToPx(5 + 55 * this.listView.getCount());
        this.listView.setLayoutParams(layoutParams);
    }

    @Override
    public final void hide() {
        if (this.shown) {
            // Undoes show: unregisters the listener and drops the view references so that the next
            // show looks them up again.
            this.wifiController.removeListener(this);
            this.listView.removeAllViewsInLayout();
            this.listView = null;
            this.removeAllButton = null;
            this.addButton = null;
            this.shown = false;
        }
    }

    @Override
    public final void onWifiEvent(int state) {
    }

    public final void init(WifiController wifiController, AppPreferences appPreferences) {
        this.wifiController = wifiController;
        this.settings = appPreferences;
    }

    @Override
    public final void onConfigsChanged(List list) {
    }

    @Override
    public final void show() {
        if (!this.shown) {
            // The listener is added before the list is built, so from here on a filtering change
            // triggers a rebuild.
            this.wifiController.addListener(this);
            this.setupList();
            this.removeAllButton = (Button)this.findViewById(R.id.remove_all);
            this.addButton = (Button)this.findViewById(R.id.add_item);
            this.removeAllButton.setOnClickListener(this);
            this.addButton.setOnClickListener(this);
            // The enabled state is read from preferences only here; onFilteringChanged rebuilds
            // the list but leaves the buttons as they were.
            this.addButton.setEnabled(this.settings.getApFilteringEnable());
            this.removeAllButton.setEnabled(this.settings.getApFilteringEnable());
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
        // Rebuilds the list and adapter from the controller's current items.
        this.setupList();
    }

    @Override
    public void onClick(View view) {
        // Runs on the page's monitor. The add dialog opens only when none is active, while
        // remove-all shows a new confirm dialog on every click.
        synchronized (this) {
            if (view == this.addButton) {
                if (!FilteringAddDialog.isActive()) {
                    this.dialog = new FilteringAddDialog(this.context, this.wifiController);
                    this.dialog.setOnDismissListener(this);
                    this.dialog.show();
                }
            } else if (view == this.removeAllButton) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this.context);
                confirmDialog.setMessage(this.context.getString(R.string.q_remove_all_filtering_item));
                confirmDialog.setButtons(this.context.getString(R.string.delete), this.context.getString(R.string.cancel), null, new ClearAllListener(this));
                confirmDialog.show();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogInterface == this.dialog) {
            // Only result 1 acts. The dialog's item is then passed to addFilter and the dialog
            // reference is cleared; other results keep the reference.
            if (this.dialog.result != FilteringAddDialog.RESULT_SAVE) {
                return;
            }
            this.wifiController.addFilter(this.dialog.item);
            this.dialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Each tap asks for confirmation with the item's SSID as the message. The
        // RemoveItemListener receives both this page and the tapped item.
        FilteringItem filteringItem = (FilteringItem)adapterView.getItemAtPosition(position);
        ConfirmDialog confirmDialog = new ConfirmDialog(this.context);
        confirmDialog.setMessage(filteringItem.ssid);
        confirmDialog.setButtons(this.context.getString(R.string.delete), this.context.getString(R.string.cancel), null, new RemoveItemListener(this, filteringItem));
        confirmDialog.show();
    }

}
