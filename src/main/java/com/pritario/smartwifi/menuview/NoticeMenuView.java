/*
 * Shows one notice as a title, a message and an optional link button, and lets the user dismiss it
 * or follow the link. setup must run before the setters because it looks up the child views they
 * write to; MenuViewManager then fills them from preferences or from showNotice. The link type and
 * content kept by setLink decide what the link button opens. show and hide only track the shown
 * flag.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.common.upnoti.LinkLauncher;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

public class NoticeMenuView extends AbstractMenuView implements View.OnClickListener
{
	private Button hideButton;
	private Button openLinkButton;
	private TextView titleText;
	private TextView messageText;

	private AppPreferences settings;
	private MenuViewManager menuManager;
	private String linkType = null;
	private String linkContent = null;
	private Context context;
	
	public NoticeMenuView(Context context)
	{
		super(context);
	}
	
	public NoticeMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Only this constructor, the one used for XML inflation, sets the selectors, title and
		// context; the one-argument form leaves context null, and the link branch of onClick needs
		// it.
		this.previousSelector = R.drawable.menu_1_previous_selector;
		this.nextSelector = R.drawable.menu_1_next_selector;
		this.titleSelector = R.drawable.menu_1_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = context.getString(R.string.notice);
		
		this.context = context;
	}
	
	public final void setup(AppPreferences settings, MenuViewManager menuManager)
	{
		this.menuManager = menuManager;
		this.settings = settings;

		this.hideButton = (Button)findViewById(R.id.hide_menu);
		this.hideButton.setOnClickListener(this);
		this.openLinkButton = (Button)findViewById(R.id.open_link);
		this.openLinkButton.setOnClickListener(this);
		this.titleText = (TextView)findViewById(R.id.notice_title);
		this.messageText = (TextView)findViewById(R.id.notice_message);
	}
	
	public final void setNoticeTitle(String title)
	{
		this.titleText.setText(title);
	}

	public final void setLink(String buttonText, String linkType, String linkContent)
	{
		// A null linkType hides the button and keeps the previous type and content; a non-null one
		// shows it again. A null buttonText keeps the current label.
		if (linkType == null)
		{
			this.openLinkButton.setVisibility(View.GONE);
		}
		else
		{
			this.openLinkButton.setVisibility(View.VISIBLE);
			if (buttonText != null)
			{
				this.openLinkButton.setText(buttonText);
			}
			this.linkType = linkType;
			this.linkContent = linkContent;
		}
	}

	public final void setNoticeMessage(String message)
	{
		this.messageText.setText(message);
	}
	
	@Override
	public final void hide()
	{
		if (this.shown)
		{
			this.shown = false;
		}
	}

	@Override
	public final void show()
	{
		if (!this.shown)
		{
			this.shown = true;
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == hideButton)
		{
			// Removing first lets showPreviousMenu clamp against the shorter list; example: with 5
			// pages and the notice current at 4, removal leaves index 3 and the step back lands on
			// 2. Clearing the flag keeps initialize from adding the page again.
			menuManager.removeMenu(this);
			menuManager.showPreviousMenu();
			this.settings.setShowNotice(false);
		}
		else if (view == openLinkButton)
		{
			Logger.error(this, Logger.callerInfo(), "mLinkType = " + linkType);
			Logger.error(this, Logger.callerInfo(), "mLinkContent = " + linkContent);
			// Unknown link types do nothing; web and both custom types also need a non-null
			// linkContent.
			if (linkType != null)
			{
				// call web browser
				if (linkType.equals("web") )
				{
					if (linkContent != null)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(linkContent));
						// The event label is the last notice id as text.
						AgentConfig.trackEvent("notice", "noticebtnclick", "" + settings.getLastNoticeId());
						context.startActivity(intent);
					}
				}
				// connect to the android market with this app id
				else if (linkType.equals("paidapp"))
				{
					// This type and the next open the store page for the same fixed package and
					// ignore linkContent.
					LinkLauncher.openStorePage(context, "googleplay", "com.pritario.smartwifi.smartwifipro_googleplay");
				}
				// connect to the android market with this app id
				else if (linkType.equals("thisapp"))
				{
					LinkLauncher.openStorePage(context, "googleplay", "com.pritario.smartwifi.smartwifipro_googleplay");
				}
				// tstore전용
				else if (linkType.equals("customtstoreapp"))
				{
					if (linkContent != null)
					{
						// Both custom types open a store page for the package name in linkContent,
						// each in its own store.
						LinkLauncher.openStorePage(context, "tstore", linkContent);
					}
				}
				// connect to the android market with custom app id
				else if (linkType.equals("customgoogleplayapp"))
				{
					if (linkContent != null)
					{
						LinkLauncher.openStorePage(context, "googleplay", linkContent);
					}
				}
			}
		}
	}
}
