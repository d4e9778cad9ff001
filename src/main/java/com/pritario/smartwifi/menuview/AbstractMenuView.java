package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the pages that MenuViewManager rotates through. A page is the root of its own layout;
 * the manager shows one page at a time and calls show when it is put on screen and hide when it is
 * taken off. Each page sets its title, its background colour resource and the selector drawables
 * of the panel buttons in its constructor.
 */
public abstract class AbstractMenuView extends LinearLayout
{
	protected String title;
	protected int backgroundColor;
	protected int previousSelector;
	protected int nextSelector;
	protected int titleSelector;
	/**
	 * True between show and hide; the pages use it to make repeated calls do nothing.
	 */
	protected boolean shown = false;

	public AbstractMenuView(Context context)
	{
		super(context);
	}

	public AbstractMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public String getTitle()
	{
		return this.title;
	}

	public int getBackgroundRes()
	{
		return this.backgroundColor;
	}

	public abstract void show();

	public abstract void hide();
}
