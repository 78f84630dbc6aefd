package com.velbevik.types;

/**
 * Why the locate on map screen is opened. The name travels in the
 * "MODE_KEY" extra.
 */
public enum LocationMode {
    ADD_A_PLACE,
    MODIFY_A_PLACE,
    LOCATION_ON_PICTURE,
    FOR_ROUTAGE_POI_DETAIL,
    FOR_ROUTAGE_TRIP
}
