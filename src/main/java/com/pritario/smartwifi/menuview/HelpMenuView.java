/*
 * Help page whose two-argument constructor sets the menu_1 selector drawables, a transparent
 * background and the help title used by the shared menu view.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.util.AttributeSet;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Static help page. Opening and closing only toggle the shown flag.
 */
public class HelpMenuView
extends AbstractMenuView {
    private Context context;

    public HelpMenuView(Context context) {
        // Sets none of the page fields; only the two-argument constructor fills them.
        super(context);
    }

    public HelpMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.previousSelector = R.drawable.menu_1_previous_selector;
        this.nextSelector = R.drawable.menu_1_next_selector;
        this.titleSelector = R.drawable.menu_1_title_selector;
        this.backgroundColor = R.color.color_transparent;
        this.title = context.getString(R.string.help);
    }

    @Override
    public final void hide() {
        if (this.shown) {
            this.shown = false;
        }
    }

    @Override
    public final void show() {
        if (!this.shown) {
            this.shown = true;
        }
    }
}
