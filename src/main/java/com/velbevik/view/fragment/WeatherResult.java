/*
 * Holds a loaded current condition and forecast entries for WeatherFragment.showWeather to
 * display.
 */
package com.velbevik.view.fragment;

import com.velbevik.weather.model.WeatherEntry;

import java.util.ArrayList;

public final class WeatherResult
{
	WeatherEntry currentCondition;
	ArrayList<WeatherEntry> forecast;

}
