package com.velbevik.util;

/**
 * Constants shared by the screens.
 */
public final class Constants {

    /** Icon symbol of a subject (or a place) that has none of its own. */
    public static final String DEFAULT_SYMBOL = "u";

    /** Label shown for the subject of a POI that has none. */
    public static final String DEFAULT_SUBJECT_SYMBOL = "";

    /** Text shown in place of an empty subject name. */
    public static final String EMPTY_SUBJECT = "";

    /** Zoom level the Google map uses when it centres on a single place. */
    public static final float DEFAULT_ZOOM = 15f;

    /** Request code of the dialog that asks whether to go on synchronising. */
    public static final int DIALOG_CODE_ASK_CONTINUE_SYNC = 9001;

    /** Preference that keeps the page of the voyage pager. */
    public static final String VOYAGE_PAGE_KEY = "KY_VOYAGE_PAGE_INDEX";

    /** Preference set to make the geofence browser reset its selection. */
    public static final String BROWSER_RESET_KEY = "KY_BROWSER_RESET";

    private Constants() {
    }
}
