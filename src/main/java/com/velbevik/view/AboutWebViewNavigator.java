/*
 * Drives the next and previous buttons of an in-app web page from the activity's WebView history.
 * goForward and goBack move through that history and keep the activity's urlLoadCount in step.
 * Once that count falls to zero, goBack reloads the content first passed in through the launching
 * intent. Button states are worked out from canGoForward and canGoBack, so the buttons only change
 * when the two set methods run.
 */
package com.velbevik.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.ListNavigator;

final class AboutWebViewNavigator extends ListNavigator<String>
{
	final GuideAboutWebViewActivity activity;

	/**
	 * @param nextView
	 *            : the next button
	 * @param previousView
	 *            : the previous button
	 */
	public AboutWebViewNavigator(GuideAboutWebViewActivity activity, View nextView, View previousView)
	{
		super(nextView, previousView);
		// Assigned before the two calls below because both read activity.webView. While the
		// WebView is still null, they leave the buttons untouched.
		this.activity = activity;
		setNextEnabled(this.nextView, false);
		setPreviousEnabled(this.previousView, false);
	}

	@Override
	public final void goForward()
	{
		if (activity.webView != null && activity.webView.canGoForward())
		{
			activity.urlLoadCount++;
			activity.webView.goForward();
		}
	}

	@Override
	public final void goBack()
	{
		if (activity.webView != null && activity.webView.canGoBack())
		{
			// Decremented before the check, so a count of 1 becomes 0 and triggers the reload
			// below.
			activity.urlLoadCount--;
			activity.webView.goBack();

			// back at the first page: reload the initial content
			if (activity.urlLoadCount <= 0)
			{
				Intent intent = activity.getIntent();
				String content = intent.getStringExtra("data_web_view_key");
				String url = intent.getStringExtra("url_web_view_key");
				// Clamped to zero so that extra back steps cannot leave a negative count.
				activity.urlLoadCount = 0;
				activity.loadContent(content, url, Boolean.valueOf(intent.getBooleanExtra("is_load_web_view_key", false)));
			}
		}
	}

	@Override
	public final void setNextEnabled(View view, boolean isEnabled)
	{
		if (activity.webView != null)
		{
			boolean canForward = activity.webView.canGoForward();
			if (canForward)
			{
				if (view instanceof ViewGroup)
				{
					view.findViewById(R.id.nextPictureIV).setEnabled(true);
				} 
				else
				{
					view.setEnabled(true);
				}
			} 
			else
			{
				if (view instanceof ViewGroup)
				{
					view.findViewById(R.id.nextPictureIV).setEnabled(false);
				} 
				else
				{
					view.setEnabled(false);
				}
			}
			view.setEnabled(canForward);
		}
	}

	@Override
	public final void setPreviousEnabled(View view, boolean isEnabled)
	{
		if (activity.webView != null)
		{
			boolean canBack = activity.webView.canGoBack();
			if (canBack)
			{
				if (view instanceof ViewGroup)
				{
					view.findViewById(R.id.previousPictureIV).setEnabled(true);
				} 
				else
				{
					view.setEnabled(true);
				}
			} 
			else
			{
				if (view instanceof ViewGroup)
				{
					view.findViewById(R.id.previousPictureIV).setEnabled(false);
				} 
				else
				{
					view.setEnabled(false);
				}
			}
			view.setEnabled(canBack);
		}
	}
}
