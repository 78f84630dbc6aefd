package com.velbevik.time;

import java.util.Locale;

/**
 * The range type of an opening hours rule (ZOPERATIONHOURS.ZRANGETYPE:
 * 'all_year', 'for_period', 'on_date').
 */
public enum Recurrence {
    ALL_YEAR(3),
    FOR_PERIOD(2),
    ON_DATE(1);

    /**
     * Rank of a rule of this range type when the rules of a place are sorted for evaluation: the most
     * specific range (a single date) first, the whole year last.
     */
    public final int rating;

    Recurrence(final int rating) {
        this.rating = rating;
    }

    /**
     * @param rangeType the stored range type
     * @return the matching recurrence, or null when unknown
     */
    public static Recurrence parse(final String rangeType) {
        if (rangeType == null) {
            return null;
        }
        final String name = rangeType.trim().toUpperCase(Locale.US);
        for (Recurrence recurrence : values()) {
            if (recurrence.name().equals(name)) {
                return recurrence;
            }
        }
        return null;
    }
}
