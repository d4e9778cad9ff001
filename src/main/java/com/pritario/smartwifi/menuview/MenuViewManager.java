/*
 * Hosts menu pages in a ScrollView inside a panel that the user drags or taps between a collapsed
 * and an expanded height. initialize must run first: it inflates the pages into the ordered menus
 * list, binds the title and arrow buttons, sizes the panel and starts the notice check task. After
 * that, onResume puts the page at currentIndex into the scroll view, and onPause saves that index
 * to the preferences. The arrow buttons and showPreviousMenu move currentIndex around the list
 * with wraparound, swap the scroll view's child and refresh the three titles. showNotice and
 * removeMenu let the notice page join or leave the list at run time.
 */
package com.pritario.smartwifi.menuview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import java.util.ArrayList;

public class MenuViewManager extends FrameLayout implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, Lifecycle
{
	/**
	 * Preferences shared with the pages; they also keep the last page index across sessions.
	 */
	AppPreferences settings;
	SoundPlayer soundPlayer;
	private ScrollView scrollView;
	private Button titleButton, prevButton, nextButton, dragButton;
	/**
	 * Ordered page list; its order sets the arrow order and the index saved as the last menu id.
	 */
	private ArrayList<AbstractMenuView> menus = new ArrayList<AbstractMenuView>();
	/**
	 * Index into menus of the page in the scroll view; every page switch and updateTitles read it.
	 */
	private int currentIndex = 0;
	/**
	 * Height the expanded panel reaches, set by setMenuHeight; a drag is clamped against it.
	 */
	int expandedHeight;
	/**
	 * Collapsed height; isExpanded and the tap toggle compare the live height against it exactly.
	 */
	int collapsedHeight;
	private Activity activity;
	private WifiIcons wifiIcons;
	private ServiceClient serviceClient;
	private int dragCount;	// prevent unintended events
	private AddressLookup addressLookup;
	private int heightOffset = 0;
	
	private NoticeMenuView noticeMenuView;
	private HelpMenuView helpMenuView;
	private ProfileMenuView profileMenuView;
	private FilteringMenuView filteringMenuView;
	private AutoOnMenuView autoOnMenuView;
	private _DebugMenuView debugMenuView;
	/**
	 * Last height given to setMenuHeight, so repeated calls with the same height leave the panel
	 * alone.
	 */
	private int lastHeight = 0;
	/**
	 * Created with the view, and an AsyncTask may be executed only once, so initialize may run
	 * only once.
	 */
	private AsyncTask noticeCheckTask = new NoticeCheckTask(this);
	
	public MenuViewManager(Context context)
	{
		super(context);
	}
	
	public MenuViewManager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Only a changed height recomputes the bounds, and a change also snaps the panel back to
	 * collapsed. Since lastHeight starts at 0, a first call with 0 does nothing. With height 1280
	 * and dpToPx returning its argument, collapsed is 765 and expanded is 1229. heightOffset is
	 * only ever 0 here.
	 */
	public final void setMenuHeight(int height)
	{
		if (height != this.lastHeight)
		{
			this.lastHeight = height;
			this.collapsedHeight = (this.lastHeight - (DisplayUtils.dpToPx(515) + this.heightOffset));
			this.expandedHeight = (this.lastHeight - (DisplayUtils.dpToPx(51) + this.heightOffset));
			
			// getLayoutParams is null until the view has params from a parent, so this needs the
			// view inflated into or attached to one.
			final ViewGroup.LayoutParams params = getLayoutParams();
			params.height = this.collapsedHeight;
			setLayoutParams(params);
		}
	}
	
	// 공지 메뉴를 표시함
	public final void showNotice(int noticeId, String title, String message, String linkText, String linkType, String linkContent)
	{
		// The notice fields are written and flushed so that initialize can rebuild the page on the
		// next start.
		settings.setLastNoticeId(noticeId);
		settings.setNoticeTitle(title);
		settings.setNoticeMessage(message);
		settings.setNoticeButtonText(linkText);
		settings.setNoticeLinkType(linkType);
		settings.setNoticeLinkContent(linkContent);

		settings.saveDirtyPreferences();
		
		this.noticeMenuView.setNoticeTitle(title);
		this.noticeMenuView.setNoticeMessage(message);
		this.noticeMenuView.setLink(linkText, linkType, linkContent);

		// While this flag is set, initialize includes the notice page, until the page's hide
		// button clears it.
		if (!settings.getShowNotice())
		{
			settings.setShowNotice(true);
		}

		// add to the menu list
		if (!this.menus.contains(this.noticeMenuView))
		{
			// A new notice page goes at the end, after the debug page when there is one; a page
			// already in the list keeps its slot.
			this.menus.add(this.noticeMenuView);
		}
	
		// show the menu manually
		final int indexAfterUpdating = this.menus.indexOf(this.noticeMenuView);
		
		// Switches only when the notice is not already current; example: with 5 pages on index 1
		// and the notice at 4, page 1 slides out left, page 4 slides in, and currentIndex becomes
		// 4.
		if (indexAfterUpdating >= 0 && indexAfterUpdating < this.menus.size() && this.currentIndex != indexAfterUpdating)
		{
			this.soundPlayer.playPaperSound();
			final AbstractMenuView oldMenu = this.menus.get(this.currentIndex);
			final AbstractMenuView newMenu = this.menus.get(indexAfterUpdating);
			
			final Animation newMenuInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.push_left_in);
			oldMenu.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.push_left_out));
			newMenu.startAnimation(newMenuInAnimation);
			// A ScrollView holds one direct child, so the old page is removed before the new one
			// is added.
			this.scrollView.removeAllViews();
			this.scrollView.clearDisappearingChildren();
			oldMenu.hide();
			
			// Apply new index
			newMenu.show();
			this.scrollView.addView(newMenu);
			this.currentIndex = indexAfterUpdating;
			this.setBackgroundResource(newMenu.getBackgroundRes());
			this.updateTitles();
		}
	}

	public final void initialize(Activity activity, AppPreferences settings, WifiController wifiController, WifiIcons wifiIcons, SoundPlayer soundPlayer, ServiceClient serviceClient, AddressLookup addressLookup)
	{
		this.activity = activity;
		this.wifiIcons = wifiIcons;
		this.soundPlayer = soundPlayer;
		this.settings = settings;
		this.serviceClient = serviceClient;
		this.addressLookup = addressLookup;
		
		// Each page is inflated with no parent, then given the shared objects it needs; the notice
		// page also gets this manager so its hide button can remove it.
		this.helpMenuView = (HelpMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_help, null);
		
		this.profileMenuView = (ProfileMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_profile, null);
		this.profileMenuView.setup(wifiController, this.wifiIcons, settings);
		
		this.filteringMenuView = (FilteringMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_filtering, null);
		this.filteringMenuView.init(wifiController, settings);
		
		this.noticeMenuView = (NoticeMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_notice, null);
		this.noticeMenuView.setup(settings, this);
		
		this.autoOnMenuView = (AutoOnMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_auto_on, null); 
		this.autoOnMenuView.init(wifiController, settings, this.serviceClient, this.addressLookup);

		// set up the basic menu list
		this.menus.add(helpMenuView);
		// With help at 0, these fixed pages take indices 0 to 3; notice and debug, when added,
		// follow in that order.
		this.menus.add(filteringMenuView);
		this.menus.add(profileMenuView); 
		this.menus.add(autoOnMenuView);

		// attatch the notice menu if enabled
		if (settings.getShowNotice())
		{
			// Restores the last notice's text and link from preferences into the page.
			this.menus.add(this.noticeMenuView);
			this.noticeMenuView.setNoticeTitle(settings.getNoticeTitle());
			this.noticeMenuView.setNoticeMessage(settings.getNoticeMessage());
			this.noticeMenuView.setLink(settings.getNoticeButtonText(), settings.getNoticeLinkType(),settings.getNoticeLinkContent());
		}
		
		if (DeviceInfo.debuggable)
		{
			this.debugMenuView = (_DebugMenuView)this.activity.getLayoutInflater().inflate(R.layout.menu_debug, null);
			this.debugMenuView.setup(this.settings, this.serviceClient);
			this.menus.add(this.debugMenuView);
		}

		// set up the current menu
		if (this.menus.size() <= settings.getLastMenuId())
		{
			// A saved index from a run with more pages is reset to 0; example: notice saved at 4,
			// but notice now off and no debug page, so size 4 <= 4 gives 0.
			settings.setLastMenuId(0);
		}
		
		// No page is put into the scroll view here; onResume does that.
		this.currentIndex = settings.getLastMenuId();
		this.settings = settings;
		
		// get UI controls
		this.scrollView = (ScrollView)this.findViewById(R.id.scrollview);
		this.titleButton = (Button)this.findViewById(R.id.menutitle);
		this.prevButton = (Button)this.findViewById(R.id.prevbutton);
		this.nextButton = (Button)this.findViewById(R.id.nextbutton);
		this.dragButton = (Button)this.findViewById(R.id.menu_drag_button);
		// The drag and title buttons share onTouch for dragging and tapping; the arrow buttons use
		// onClick.
		this.dragButton.setOnTouchListener(this);
		this.titleButton.setOnTouchListener(this);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.prevButton.setShadowLayer(0.5f, 1, 1, Color.WHITE);
		this.nextButton.setShadowLayer(0.5f, 1, 1, Color.WHITE);
		// updateTitles needs the buttons just looked up; setMenuHeight then sizes and collapses
		// the panel for the screen height.
		this.updateTitles();
		this.setMenuHeight(DeviceInfo.screenHeight);
		
		// Runs the notice check through the AsyncTask created with this manager.
		this.noticeCheckTask.execute(null, null, null);
	}
	
	/**
	 * currentIndex is clamped as showPreviousMenu clamps it, so it never points past the end; it
	 * may still point at a different page.
	 */
	public final void removeMenu(AbstractMenuView menuView)
	{
		this.menus.remove(menuView);
		if (this.currentIndex >= this.menus.size())
		{
			this.currentIndex = this.menus.size() - 1;
		}
	}
	
	/**
	 * Stores the current index for the next initialize and hides the current page; onResume
	 * shows it again.
	 */
	@Override
	public final void onPause()
	{
		// Throws if menus is empty, as it is before initialize.
		final AbstractMenuView currentView = this.menus.get(this.currentIndex);
		this.settings.setLastMenuId(this.currentIndex);
		currentView.hide();
	}
	
	/**
	 * prevButton shows the following page's title and nextButton the one before, matching what
	 * each does on click; example: with 5 pages at index 4, prevButton shows page 0 and nextButton
	 * page 3. Titles are squeezed horizontally to fit 140 dp in the centre and 95 dp at the sides.
	 */
	private void updateTitles()
	{
		final AbstractMenuView currentMenu = this.menus.get(this.currentIndex);
		final AbstractMenuView nextMenu = this.menus.get(this.currentIndex + 1 >= this.menus.size() ? 0 : this.currentIndex + 1);
		final AbstractMenuView prevMenu = this.menus.get(this.currentIndex - 1 < 0 ? this.menus.size() - 1 : this.currentIndex - 1);
		
		final float titleScaleX = DisplayUtils.fitTextScaleX(this.titleButton.getTextSize(), currentMenu.getTitle(), DisplayUtils.dpToPx(140), Typeface.DEFAULT);
		this.titleButton.setTextScaleX(titleScaleX);
		final float nextTitleScaleX = DisplayUtils.fitTextScaleX(this.prevButton.getTextSize(), nextMenu.getTitle(), DisplayUtils.dpToPx(95), Typeface.DEFAULT);
		this.prevButton.setTextScaleX(nextTitleScaleX);
		final float previousTitleScaleX = DisplayUtils.fitTextScaleX(this.nextButton.getTextSize(), prevMenu.getTitle(), DisplayUtils.dpToPx(95), Typeface.DEFAULT);
		this.nextButton.setTextScaleX(previousTitleScaleX);
		
		this.titleButton.setText(currentMenu.getTitle());
		this.prevButton.setText(nextMenu.getTitle());
		this.nextButton.setText(prevMenu.getTitle());
	}

	public final boolean isExpanded()
	{
		// Any height other than collapsedHeight counts, including a panel left part way by a drag.
		return getLayoutParams().height != this.collapsedHeight;
	}
	
	public final void collapse()
	{
		// Starts from the live height, so a partly dragged panel collapses from where it is.
		animateHeight(getLayoutParams().height, collapsedHeight);
		this.dragButton.setBackgroundResource(R.drawable.menu_drag_up_selector);
	}
	
	/**
	 * The index is clamped first. Then it steps back one page, wrapping from 0 to the last.
	 */
	public final void showPreviousMenu()
	{
		this.soundPlayer.playPaperSound();
		if (this.currentIndex < 0)
		{
			this.currentIndex = 0;
		}
		
		if (this.currentIndex >= this.menus.size())
		{
			this.currentIndex = this.menus.size() - 1;
		}
		
		final AbstractMenuView oldMenu = this.menus.get(this.currentIndex);
		// Example: with 5 pages, index 0 goes to 4 and index 3 goes to 2.
		this.currentIndex = this.currentIndex - 1 < 0 ? this.menus.size() - 1 : this.currentIndex - 1;
		final AbstractMenuView newMenu = this.menus.get(this.currentIndex);
		
		final Animation newMenuInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.push_right_in);
		oldMenu.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.push_right_out));
		newMenu.startAnimation(newMenuInAnimation);
		this.scrollView.removeAllViews();
		this.scrollView.clearDisappearingChildren();
		oldMenu.hide();
		
		// Apply new index
		newMenu.show();
		this.scrollView.addView(newMenu);
		this.setBackgroundResource(newMenu.getBackgroundRes());
		this.updateTitles();
		
	}

	@Override
	public final void onResume()
	{
		// Show the current menu again
		final AbstractMenuView newMenu = this.menus.get(this.currentIndex);
		newMenu.show();
		// The page may still be the scroll view's child from before the pause, so it is removed
		// before being added again.
		this.scrollView.removeAllViews();
		this.scrollView.addView(newMenu);
		this.setBackgroundResource(newMenu.getBackgroundRes());
	}

	@Override
	public void onAnimationEnd(Animation animation){}

	@Override
	public void onAnimationRepeat(Animation animation){}

	@Override
	public void onAnimationStart(Animation animation){}

	@Override
	public void onClick(View view)
	{
		synchronized (this)
		{
			// nextButton steps back one page and prevButton forward one, both wrapping around.
			if (view == this.nextButton)
			{
				this.showPreviousMenu();
			}
			else if (view == this.prevButton)
			{
				
				this.soundPlayer.playPaperSound();

				if (this.currentIndex < 0)
				{
					this.currentIndex = 0;
				}
				
				if (this.currentIndex >= this.menus.size())
				{
					this.currentIndex = this.menus.size() - 1;
				}
				
				final AbstractMenuView oldMenu = this.menus.get(this.currentIndex);
				// Example: with 5 pages, index 4 goes to 0 and index 2 goes to 3.
				this.currentIndex = this.currentIndex + 1 < this.menus.size() ? this.currentIndex + 1 : 0;
				final AbstractMenuView newMenu = this.menus.get(this.currentIndex);
				
				final Animation newMenuInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.push_left_in);
				oldMenu.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.push_left_out));
				newMenu.startAnimation(newMenuInAnimation);
				this.scrollView.removeAllViews();
				this.scrollView.clearDisappearingChildren();
				oldMenu.hide();
				
				// Apply new index
				newMenu.show();
				this.scrollView.addView(newMenu);
				this.setBackgroundResource(newMenu.getBackgroundRes());
				this.updateTitles();
			}
		}
	}
	
	private void animateHeight(int fromHeight, int toHeight)
	{
    	final ViewGroup.LayoutParams params = getLayoutParams();
    	
		new CollapseHandler(this, fromHeight, toHeight, params).sendEmptyMessage(0);
	}

	@Override
	public final void onDestroy()
	{
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final int action = event.getAction();
		
		// Only the drag and title buttons are handled, so tapping the title toggles the panel like
		// the drag button.
		if (!(v == this.dragButton || v == this.titleButton))
		{
			return false;
		}

		// The drag button looks pressed for touches from either button until ACTION_UP.
		this.dragButton.setPressed(true);
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			// prevent unintended events for 3 steps..
			this.dragCount = 0;	
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// The first three moves after a press (dragCount 0, 1, 2) are ignored so small jitter
			// stays a tap; from the fourth move the panel follows the finger.
			if (this.dragCount++ >= 3)
			{
				final ViewGroup.LayoutParams params = getLayoutParams();
				
				final int absoluteEventPositionY = (int)event.getRawY();
				// Height is measured up from the screen bottom; example: screen 1280 and raw y 400
				// give 880, which lies between collapsed 765 and expanded 1229, so the height
				// becomes 880 plus half the drag button's height.
				final int offsetFromBottomEdge = DeviceInfo.screenHeight - absoluteEventPositionY;
				
				if (offsetFromBottomEdge < this.collapsedHeight)
				{
					params.height = this.collapsedHeight;
				}
				else if (offsetFromBottomEdge > this.expandedHeight)
				{
					params.height = this.expandedHeight;
				}
				else
				{
					params.height = offsetFromBottomEdge + this.dragButton.getHeight() / 2;
				}
				
				setLayoutParams(params);
			}
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			this.dragButton.setPressed(false);
			
			// Fewer than three moves counts as a tap: a collapsed panel expands, and any other
			// height collapses.
			if (this.dragCount < 3)
			{
				final ViewGroup.LayoutParams params = getLayoutParams();
				
				// Show hide the menu
				if (params.height == this.collapsedHeight)
				{
					this.soundPlayer.playMenuSound();
					new ExpandHandler(this, params.height, this.expandedHeight, getLayoutParams()).sendEmptyMessage(0);
					this.dragButton.setBackgroundResource(R.drawable.menu_drag_down_selector);
				}
				else
				{
					this.soundPlayer.playMenuSound();
					animateHeight(params.height, this.collapsedHeight);
					this.dragButton.setBackgroundResource(R.drawable.menu_drag_up_selector);
				}
			}
			else
			{
				// Just restore the image
				if (getLayoutParams().height == this.collapsedHeight)
				{
					// After a real drag only the arrow image is restored: up if the panel ended
					// exactly collapsed, down otherwise.
					this.dragButton.setBackgroundResource(R.drawable.menu_drag_up_selector);
				}
				else
				{
					this.dragButton.setBackgroundResource(R.drawable.menu_drag_down_selector);
				}
			}
		}
		
		// The event is left unconsumed, so the button's own touch handling still runs.
		return false;
	}
	
}
