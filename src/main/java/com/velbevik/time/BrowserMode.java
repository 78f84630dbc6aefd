package com.velbevik.time;

/**
 * What the guide browser list is opened for. The name is part of the
 * preference keys of the list ("KY_CURRENT_SUBJECT_" + mode + ...).
 */
public enum BrowserMode {
    /** Plain guide browsing */
    GUIDE,
    /** The favorites list */
    FAVORITE_LIST,
    /** Choosing an accommodation for the trip */
    ACCOMODATION,
    /** Choosing an accommodation from the trip genius */
    ACCOMODATION_GENIUS,
    /** Choosing places to add to the trip */
    ADD_TO_MY_TRIP,
    /** Choosing places to add to the trip from the favorites */
    ADD_TO_MY_TRIP_FROM_FAVORITE
}
