package com.velbevik.weather;

/**
 * What a weather query asks for.
 */
public enum ForecastType {
    CURRENT,
    FORECAST
}
