/*
 * Handles messages whose obj is an Intent from the download flow and turns them into dialogs or
 * events on the guide list activity. A weak reference keeps the handler from holding the activity
 * alive. Messages that arrive after the activity is gone or finishing are dropped. After the
 * mode-specific step, the intent is handed to dispatchIntent even when that step throws.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

final class IAMtripHandler extends Handler
{
	private final WeakReference<GuideIAMtripActivity> activityRef;

	public IAMtripHandler(GuideIAMtripActivity activity)
	{
		super();
		activityRef = new WeakReference<GuideIAMtripActivity>(activity);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		GuideIAMtripActivity activity = activityRef.get();

		if (activity != null && !activity.isFinishing())
		{
			try
			{	Intent intent = (Intent) msg.obj;
				if (!activity.isFinishing())
				{
					try
					{
						switch (intent.getIntExtra("mode", -1))
						{
							case 121:
								ActivityNavigator.getInstance();
								ActivityNavigator.showChoiceDialog(activity, activity.getString(R.string.Contact_us), activity.getString(R.string.try_again),
										activity.getString(
												R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING,
												intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), "contact@guide.example"), 2110);
								break;
							case 127:
								try
								{
									// Mode 127 passes two booleans in a bundle, plus a file name,
									// to sendDownloadResultEvent. A missing bundle skips the
									// event.
									Bundle b = intent.getBundleExtra("BRODCAST_INFO_INTENT");
									if(b!=null)
									{
										activity.sendDownloadResultEvent(b.getBoolean("GINGERBREAD",false), b.getBoolean("ICS",false), intent.getStringExtra("file_name_key"));
									}
								} 
								catch (Exception e)
								{
									AppUtils.logException(e, false);
								}
								break;
							case 130:
								activity.showSettingsDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
								break;
							case 131:
								activity.showDownloadError();
								break;
						}
					} 
					catch (Exception e)
					{
					}
					activity.dispatchIntent(intent);
				}
			} 
			catch (Exception e)
			{
				AppUtils.logException(e, false);
			}
		}
	}
}
