/*
 * Forwards any message to the splash activity's proceed method, ignoring its content. A weak
 * reference keeps a pending message from holding the activity alive. Messages arriving after the
 * activity is gone or finishing are dropped, and exceptions from proceed are logged.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

final class SplashScreenHandler extends Handler
{
	private final WeakReference<GuideContainerSplashScreenActivity> activityRef;

	public SplashScreenHandler(GuideContainerSplashScreenActivity activity)
	{
		super();
		activityRef = new WeakReference<GuideContainerSplashScreenActivity>(activity);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		GuideContainerSplashScreenActivity activity = activityRef.get();

		if (activity != null)
		{
			if (!activity.isFinishing())
			{
				try
				{
					activity.proceed();
				} 
				catch (Exception e)
				{
					AppUtils.logException(e, false);
				}
			}
		}
	}
}
