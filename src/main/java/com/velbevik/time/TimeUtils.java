package com.velbevik.time;

/**
 * The day periods of a trip day. The id is the period type id stored in
 * ZVISIT.ZPERIODTYPE and ZTRIP.ZCURRENTPERIOD (= ZPERIODTYPE.ZIDMTRIP); the
 * hours are the part of the day the period covers, used to check opening
 * hours. The enabled periods are the ones a planned day is spread over, each
 * taking at most maxItems visits (-1: no limit).
 */
public enum TimeUtils {
    MORNING(1, 8, 13, true, -1),
    AFTERNOON(2, 13, 19, true, -1),
    /** A whole day: spread over the enabled periods, never stored */
    ALL(-1, 8, 19, false, -1),
    ACCOMMODATION(4, 19, 23, false, -1);

    public final int id;
    public final int startHour;
    public final int endHour;
    public final boolean enabled;
    public final int maxItems;

    TimeUtils(final int id, final int startHour, final int endHour, final boolean enabled, final int maxItems) {
        this.id = id;
        this.startHour = startHour;
        this.endHour = endHour;
        this.enabled = enabled;
        this.maxItems = maxItems;
    }

    /**
     * @param id a period type id
     * @return the period with that id, or null when it is none of these
     */
    public static TimeUtils fromId(final int id) {
        for (TimeUtils period : values()) {
            if (period.id == id) {
                return period;
            }
        }
        return null;
    }
}
