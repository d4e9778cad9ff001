/*
 * Manages saved networks: the list shows each one from the controller, a row tap opens
 * ProfileEditDialog, and three buttons ask through a ConfirmDialog before a bulk removal. setup
 * stores the controller, icons and preferences. show then registers this view as a controller
 * listener, looks up the list and buttons and fills the list; hide undoes both. While registered,
 * onWifiEvent and onConfigsChanged refill the list through refreshList, which needs the views that
 * show found. Each dialog is given a listener built with this view.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import java.util.List;

/**
 * Lists saved networks with bulk removal buttons. Its views and controller listener are held only
 * while shown; hide drops them.
 */
public class ProfileMenuView extends AbstractMenuView implements View.OnClickListener, AdapterView.OnItemClickListener, ProfileListener
{
    private ListView profileList;
    WifiController wifiController;
    private WifiIcons wifiIcons;
    Button removeAllButton, removeOpenButton, removeSecurityButton;
    private AppPreferences settings;
    List profiles;
    WifiListAdapter adapter;
	private Context context;
	
    public ProfileMenuView(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor, used by inflation, sets the title, selectors and the context that the
	 * dialogs and adapter need.
	 */
	public ProfileMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.previousSelector = R.drawable.menu_2_previous_selector;
		this.nextSelector = R.drawable.menu_2_next_selector;
		this.titleSelector = R.drawable.menu_2_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = context.getString(R.string.profile_managemant);
		
		this.context = context;
	}
	
    public final void setup(WifiController wifiController, WifiIcons wifiIcons, AppPreferences settings)
	{
		this.wifiController = wifiController;
		this.wifiIcons = wifiIcons;
		this.settings = settings;
	}
    
    @Override
    public void onClick(View view)
    {
        String message;
        // The dialog is built before the button check; a click from any other view returns without
        // showing it.
        ConfirmDialog confirmDialog = new ConfirmDialog(context);

        if (view == removeAllButton)
        {
            message = context.getString(R.string.remove_all_filter_item);
        }
        else if (view == removeOpenButton)
        {
            message = context.getString(R.string.remove_open_profile);
        }
        else if (view == removeSecurityButton)
        {
            message = context.getString(R.string.remove_security_profile);
        }
        else
        {
            return;
        }

        confirmDialog.setMessage(message);
        // The third button is null, and the listener receives this view and the clicked button.
        confirmDialog.setButtons(context.getString(R.string.delete), context.getString(R.string.cancel), null, new ConfirmDialogListener(this, view));
        confirmDialog.show();
    }

    @Override
    public final void onWifiEvent(int refreshType)
    {
        // Code 2 refills the list with the buttons visible, and code 4 refills it with them
        // INVISIBLE, which keeps their space; other codes are ignored.
        switch (refreshType)
        {
            case 2:
            	refreshList(false);
                break;

            case 4:
                refreshList(true);
                break;
        }
    }

    @Override
    public final void hide()
    {
        if (this.shown)
        {
			// The listener is removed before the fields are nulled, so no later controller event
			// reaches refreshList while the views are null.
			this.wifiController.removeListener(this);
            profileList.removeAllViewsInLayout();
            profileList = null;
            removeAllButton = null;
            removeOpenButton = null;
            removeSecurityButton = null;
            shown = false;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long id)
    {
        SavedNetwork profile = (SavedNetwork)adapterView.getItemAtPosition(pos);

        // Edits one profile; the dismiss listener is given this view, the dialog and the profile.
        ProfileEditDialog dialog = new ProfileEditDialog(context, wifiController, profile, settings);
        dialog.setOnDismissListener(new ProfileDismissListener(this, dialog, profile));
        dialog.show();
    }

    @Override
    public final void onScanEvent(int index)
    {
    }

    @Override
    public final void onLevelChanged(int index)
    {
    }

    @Override
    public final void onFilteringChanged()
    {
    }

    @Override
    public final void onConfigsChanged(List profiles)
    {
        // Any change in the saved configs refills the list with the buttons shown.
        refreshList(false);
    }

    @Override
    public final void show()
    {
        if (!this.shown)
        {
            this.wifiController.addListener(this);
            profileList = (ListView)findViewById(R.id.profile_list);
            removeAllButton = (Button)findViewById(R.id.remove_all);
            removeOpenButton = (Button)findViewById(R.id.remove_open_aps);
            removeSecurityButton = (Button)findViewById(R.id.remove_security_aps);
            removeAllButton.setOnClickListener(this);
            removeOpenButton.setOnClickListener(this);
            removeSecurityButton.setOnClickListener(this);
            // refreshList runs after the views are found and before shown is set.
            refreshList(false);
            shown = true;
        }
    }

    private void refreshList(boolean hide)
    {
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        removeAllButton.setVisibility(visibility);
        removeOpenButton.setVisibility(visibility);
        removeSecurityButton.setVisibility(visibility);
        // A new list and a new adapter are built on every refresh.
        profiles = this.wifiController.getSavedNetworks(false);
        adapter = new WifiListAdapter(context, profiles, wifiIcons);
        profileList.setAdapter(adapter);
        profileList.setOnItemClickListener(this);
        ViewGroup.LayoutParams layoutParams = profileList.getLayoutParams();
        // Makes the list tall enough for every row at 55 dp each plus 5; example: 3 profiles give
        // dpToPx(170), and none gives dpToPx(5).
        layoutParams.height = DisplayUtils.dpToPx(5 + 55 * profileList.getCount());
        profileList.setLayoutParams(layoutParams);
    }
    
}
