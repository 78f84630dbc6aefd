package com.velbevik.model;

import java.util.Calendar;
import java.util.Date;

/**
 * A trip (a ZTRIP row) as a period of days: its dates, the day and period of the day the user is at,
 * its sharing settings, and the state the trip screens keep with it.
 */
public final class ContentPeriod
{
    /**
     * A fixed 24-hour day. Days with a daylight-saving change last 23 or 25 hours, hence the
     * rounding in getDayCount.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Primary key of the trip. */
    public int id;
    /** Number of the current day of the trip (from 1). */
    public int dayToShow;
    /** The current period of the day (a ZPERIODTYPE id). */
    public int totalDays;
    /** Id of the trip on the server. */
    public int maxDay;
    public int userId;
    public String title;
    /** Local identifier of the trip. */
    public String uuid;
    public String webPage;
    /** Length of the trip (ms), for trips that have no dates. */
    public long duration;
    public long createdAt;
    public long sharedAt;
    /** The share time as read, to see whether it changed. */
    public long originalSharedAt;
    public long lastUpdate;

    public boolean isMain;
    public boolean isActive;
    public boolean isTemplate;
    public boolean shouldPublish;
    public boolean shouldShare;
    public boolean shareIncludeNotes;
    public boolean shareIncludePictures;
    /** Whether the trip has visits. */
    public boolean hasVisit;
    /** Whether the trip has visits other than the accommodation. */
    public boolean hasVisitOnly;

    /** Attraction the trip starts from. */
    public int startPointId;
    public int tripType;
    public boolean isPremium;
    public boolean locked;
    /** Whether the trip is being edited. */
    public boolean editing;
    public int displayMode;
    public int listMode;
    public int listFilter;
    public int dividerMargin;
    public int headerHeight;
    public int footerHeight;

    private long startMillis;
    private long endMillis;

    /** Start of the trip (ms). */
    public final long getStartMillis() {
        return startMillis;
    }

    public final void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    /** End of the trip (ms). */
    public final long getEndMillis() {
        return endMillis;
    }

    public final void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    /** Midnight of the first day of the trip (ms). */
    public final long getStartDay() {
        return startOfDay(startMillis);
    }

    /** Midnight of the last day of the trip (ms). */
    public final long getEndDay() {
        return startOfDay(endMillis);
    }

    /**
     * Whether the trip has dates: a start and an end not before it.
     */
    public final boolean hasValidRange() {
        // A start of 0 means the trip has no dates. An end equal to the start is a one-day trip.
        return startMillis > 0 && endMillis >= startMillis;
    }

    /**
     * Number of days of the trip, the first and the last included (1 when it has no dates).
     */
    public final int getDayCount() {
        if (!hasValidRange()) {
            return 1;
        }
        // Example: a start on the 1st and an end on the 3rd give midnights two days apart, so 2 +
        // 1 = 3 days. Math.round absorbs a daylight-saving hour between the two midnights.
        return (int) Math.round((getEndDay() - getStartDay()) / (double) DAY_MILLIS) + 1;
    }

    /**
     * Length of the trip in days: from its duration when it has one, else from its dates.
     */
    public final double computeDurationDays() {
        if (duration > 0) {
            // Example: a duration of 36 hours gives 1.5 days. The dates are used only when the
            // duration is 0 or less.
            return duration / (double) DAY_MILLIS;
        }
        return getDayCount();
    }

    public final boolean isMultiDay() {
        return hasValidRange() && getDayCount() > 1;
    }

    /**
     * Whether the trip is over: its last day has passed.
     */
    public final boolean isExpired() {
        // The trip is expired once the midnight after its last day has come, so it is still
        // current all through its last day.
        return hasValidRange() && getEndDay() + DAY_MILLIS <= System.currentTimeMillis();
    }

    /**
     * Date of the current day of the trip, or null when the trip has no dates.
     */
    public final Date getDateOfDay() {
        if (!hasValidRange()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartDay());
        // dayToShow below 1 is read as the first day.
        calendar.add(Calendar.DATE, Math.max(dayToShow, 1) - 1);
        return calendar.getTime();
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
