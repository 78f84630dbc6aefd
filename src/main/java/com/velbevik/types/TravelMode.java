package com.velbevik.types;

/**
 * Where the route dialog is opened from. The name travels in the "MODE_KEY"
 * argument.
 */
public enum TravelMode {
    POI_DETAIL,
    TRIP
}
