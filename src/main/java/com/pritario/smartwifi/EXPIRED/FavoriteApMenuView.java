/*
 * Menu page that only sets its menu_4 selectors, transparent background and favourite-AP title,
 * and keeps no state beyond the inherited shown flag.
 */
package com.pritario.smartwifi.EXPIRED;

import android.content.Context;
import android.util.AttributeSet;

import com.pritario.smartwifi.menuview.AbstractMenuView;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

public class FavoriteApMenuView extends AbstractMenuView {

	
	public FavoriteApMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.previousSelector = R.drawable.menu_4_previous_selector;
		this.nextSelector = R.drawable.menu_4_next_selector;
		this.titleSelector = R.drawable.menu_4_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = context.getString(R.string.favorite_ap);
	}

	/**
	 * Only the shown flag is touched here; this page holds no listeners or views.
	 */
	@Override
	public final void hide() {
		if(shown) {
			shown = false;
		}
	}



	@Override
	public final void show() {
		// show leaves the shown flag as it is; the check has an empty body.
		if(shown) {
		}
	}
}
