package com.velbevik.view.fragment;

import java.util.Date;

/**
 * A list filtered by a date range; the date filter dialog reads and sets the range through it.
 */
public interface DateFilterListener {
    Date getStartDate();

    Date getEndDate();

    /** @return the key of the date filter in use */
    default String getDateFilter() {
        return null;
    }

    /** Applies the date filter of the key to the range. */
    default void applyFilter(String key, Date start, Date end) {
        applyDateRange(key, start, end);
    }

    default void applyDateRange(String key, Date start, Date end) {
    }
}
