package com.velbevik.model;

import java.util.Date;

/**
 * A trip journal (a ZJOURNAL row): its name, whether it is the user's main journal, who owns it,
 * its share id and share date, and when it was created.
 */
public final class TimedEntry
{
    /** Primary key of the journal. */
    public int id;
    public String title;
    /** Whether the journal is the user's main journal. */
    public boolean isSelected;
    /** Id of the user the journal belongs to. */
    public int count;
    /** Id of the journal on the server (ZIDSHARE). */
    public int poiId;
    /** When the journal was shared. */
    public Date day;
    private final long timeMillis = System.currentTimeMillis();

    /** When the journal was created (ms). */
    public final long getTimeMillis() {
        return timeMillis;
    }
}
