package com.velbevik.weather.model;

import com.velbevik.weather.ForecastType;

/**
 * A weather query: the place, what is asked for (the current weather or the forecast) and the language
 * of the descriptions.
 */
public final class WeatherQuery {

    public final LocationQuery location;

    public ForecastType forecastType;

    public String language;

    public WeatherQuery(final LocationQuery location, final ForecastType forecastType) {
        this.location = location;
        this.forecastType = forecastType;
    }
}
