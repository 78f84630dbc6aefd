/*
 * Binds a booking page's next and previous buttons to its WebView history. Going back or forward
 * only moves that history and keeps no load count.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.ListNavigator;

final class BookingWebViewNavigator extends ListNavigator<String>
{
	final GuideBookingWebViewActivity activity;

	/**
	 * @param nextView
	 *            : the next button
	 * @param previousView
	 *            : the previous button
	 */
	public BookingWebViewNavigator(GuideBookingWebViewActivity activity, View nextView, View previousView)
	{
		super(nextView, previousView);
		// Set before the calls below, which read activity.webView and do nothing while it is null.
		this.activity = activity;
		setNextEnabled(this.nextView, false);
		setPreviousEnabled(this.previousView, false);
	}

	@Override
	public final void goForward()
	{
		if (activity.webView != null && activity.webView.canGoForward())
		{
			activity.webView.goForward();
		}
	}

	@Override
	public final void goBack()
	{
		if (activity.webView != null && activity.webView.canGoBack())
		{
			activity.webView.goBack();
		}
	}

	@Override
	public final void setNextEnabled(View view, boolean isEnabled)
	{
		// The isEnabled argument is not read. The state follows canGoForward and goes to the
		// nextPictureIV child when the button is a ViewGroup, then to the button view itself.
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
		// Mirrors setNextEnabled, using canGoBack and the previousPictureIV child.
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
