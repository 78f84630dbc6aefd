/*
 * Holds a journal activity together with a check-in marker; it only stores the two references
 * given to its constructor.
 */
package com.velbevik.view.journal;

import com.velbevik.model.MapMarker;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class CheckInEntryHolder
{

    final GuideTripJournalActivity activity;
    final MapMarker entry;

    CheckInEntryHolder(GuideTripJournalActivity journalActivity, MapMarker checkInEntry)
    {
        super();
        activity = journalActivity;
        entry = checkInEntry;
    }
}
