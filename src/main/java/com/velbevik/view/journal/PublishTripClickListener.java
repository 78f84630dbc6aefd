/*
 * Handles a tap on the publish control. Without network it stops after the availability check.
 * Without a ready account it opens the login chooser. Otherwise it opens the share-progress screen
 * when a shared main journal already exists, or the publish screen when none does.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class PublishTripClickListener
    implements android.view.View.OnClickListener
{

    final GuideTripJournalActivity activity;

    public final void onClick(View view)
    {
        // A false result from the check ends the click with no navigation; the not-connected
        // message id goes to the check.
        if (activity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet))
        {
            if (!AccountUtils.isAccountReady(activity.getApplicationContext()))
            {
                ActivityNavigator.getInstance().openLoginChooser(53, activity, 53);
            } else
            if (activity.getTripDao().hasSharedMainJournal())
            {
                ActivityNavigator.getInstance().openShareJournalProgress(activity);
            } else
            {
                ActivityNavigator.getInstance().openPublishJournal(activity);
            }
        }
    }

    PublishTripClickListener(GuideTripJournalActivity journalActivity)
    {
        super();
        activity = journalActivity;
    }
}
