package com.velbevik.time;

/**
 * What the map screens are opened for. The code is kept in the map mode
 * preference (AppPreferences.setMapMode) and in the "com.velbevik.map.mode"
 * extra; -1 there means no mode, which reads back as {@link #EXPLORATION}.
 */
public enum MapMode {
    EXPLORATION(0),
    STREETS(1),
    ROUTAGE(2),
    LOCATE_POI(3),
    LOCATE_POI_PICTURE(4),
    LOCATE_POI_PICTURE_EXPLORATION(5),
    LOCATE_POI_TRIP_JOURNAL(6),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME(7),
    LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE(8),
    TRIP_JOURNAL(9);

    public final int code;

    MapMode(final int code) {
        this.code = code;
    }

    /**
     * @param code a stored map mode code
     * @return the mode with that code, {@link #EXPLORATION} when none has it
     */
    public static MapMode fromCode(final int code) {
        for (MapMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return EXPLORATION;
    }
}
