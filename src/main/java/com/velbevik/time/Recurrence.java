package com.velbevik.time;

import java.util.Locale;

/**
 * The range type of an opening hours rule (ZOPERATIONHOURS.ZRANGETYPE:
 * 'all_year', 'for_period', 'on_date').
 */
public enum Recurrence {
    ALL_YEAR,
    FOR_PERIOD,
    ON_DATE;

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
