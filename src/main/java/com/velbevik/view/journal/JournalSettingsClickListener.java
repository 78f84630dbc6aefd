/*
 * Click listener that opens the journal settings screen for the activity it was built with,
 * through the ActivityNavigator singleton.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.ActivityNavigator;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class JournalSettingsClickListener
    implements android.view.View.OnClickListener
{

    final GuideTripJournalActivity activity;

    public final void onClick(View view)
    {
        ActivityNavigator.getInstance().openJournalSettings(activity);
    }

    JournalSettingsClickListener(GuideTripJournalActivity journalActivity)
    {
        super();
        activity = journalActivity;
    }
}
