/*
 * Receives download broadcasts as Intents in Message.obj and updates the activity's UI according
 * to their mode extra. It holds the activity only weakly so that pending messages do not keep it
 * alive, and a collected or finishing activity turns each message into a no-op. For a live
 * activity, every message ends in onDownloadUpdate, including messages with unknown modes.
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

final class DownloadHandler extends Handler
{
    private final WeakReference<GuideVoyageActivity> activityRef;

    public DownloadHandler(GuideVoyageActivity activity)
    {
        activityRef = new WeakReference<GuideVoyageActivity>(activity);
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Any failure, such as a null or non-Intent obj, is caught and logged rather than thrown
        // on the handler's thread.
        GuideVoyageActivity activity = this.activityRef.get();
        try
        {
            if (activity != null)
            {
                Intent intent = (Intent)message.obj;
                if (!activity.isFinishing())
                {
                    switch (intent.getIntExtra("mode", -1))
                    {
                    // Mode 121 re-enables the upload button and shows a choice dialog tagged 2110
                    // that names the file from the intent extra.
                    case 121:
                        if (activity.uploadButton != null){
                            activity.uploadButton.setEnabled(true);
                        }
                        ActivityNavigator.getInstance().showChoiceDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.Contact_us), activity.getString(R.string.try_again), activity.getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), "contact@travel-app.example"), 2110, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
                        break;

                    // Mode 133 only shows an OK dialog about the download limit and leaves the
                    // upload button as it is.
                    case 133:
                        ActivityNavigator.getInstance().showOkDialogOnManager(activity.getSupportFragmentManager(), activity.getString(R.string.OK), activity.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + "\n" + activity.getString(R.string.Please_contact_your_agency), R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
                        break;

                    // Modes 126, 130 and 131 all re-enable the upload button; 130 also shows a
                    // message and 131 an error.
                    case 126:
                        if (activity.uploadButton != null){
                            activity.uploadButton.setEnabled(true);
                        }
                        break;

                    case 130:
                        if (activity.uploadButton != null){
                            activity.uploadButton.setEnabled(true);
                        }
                        activity.showDownloadMessage(intent.getStringExtra("BRODCAST_INFO_INTENT"));
                        break;

                    case 131:
                        if (activity.uploadButton != null){
                            activity.uploadButton.setEnabled(true);
                        }
                        activity.showDownloadError();
                        break;

                    // Mode 127 forwards two booleans from the info bundle along with the file
                    // name; without a bundle nothing is sent.
                    case 127:
                        Bundle bundle = intent.getBundleExtra("BRODCAST_INFO_INTENT");
                        if (bundle != null){
                            activity.sendDownloadResultEvent(bundle.getBoolean("GINGERBREAD", false), bundle.getBoolean("ICS", false), intent.getStringExtra("file_name_key"));
                        }
                        break;
                    }
                    // Runs after the switch for every mode, including -1 when the intent carries
                    // no mode extra.
                    activity.onDownloadUpdate(intent);
                }
            }
        } catch (Exception exception){
            AppUtils.logException(exception, false);
        }
    }
}
