package com.velbevik.weather;

/**
 * How the place of a weather query is given: by coordinates or by name.
 */
public enum LocationType {
    GPS,
    NAMED
}
