package com.velbevik.weather;

import com.velbevik.weather.model.WeatherEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the answers of the weather server (WeatherClient). Both are JSON objects, temperatures in
 * degrees Celsius, times in seconds since 1970 (UTC), icons by the name of a {@link WeatherIcon} (CLIMAT_ICON_SUN,
 * _MOON, _SUN_CLOUD, _CLOUD, _FOG, _RAIN, _STORM or _SNOW):
 * <pre>
 * current weather:  {"time": 1700000000, "temperature": 21.5, "icon": "CLIMAT_ICON_SUN", "description": "Sunny"}
 * forecast:         {"days": [{"time": 1700006400, "high": 24.0, "low": 15.0, "icon": "CLIMAT_ICON_SUN", "description": "Sunny"}, ...]}
 * </pre>
 */
public final class WeatherParser {

    private WeatherParser() {
    }

    /** @return the current weather of the answer, null when it has no temperature */
    public static WeatherEntry parseCondition(final JSONObject condition) {
        if (condition == null || !condition.has("temperature")) {
            return null;
        }
        final WeatherEntry entry = readEntry(condition);
        entry.temperature = new WeatherEntry.Temperature(condition.optDouble("temperature"));
        return entry;
    }

    /**
     * @param forecast the answer of the server
     * @param type what was asked: the days of the forecast, or the current weather as the only entry
     * @return the entries of the answer
     */
    public static ArrayList<WeatherEntry> parseForecast(final JSONObject forecast, final ForecastType type) {
        final ArrayList<WeatherEntry> entries = new ArrayList<WeatherEntry>();
        if (forecast == null) {
            return entries;
        }
        if (type == ForecastType.CURRENT) {
            final WeatherEntry current = parseCondition(forecast);
            if (current != null) {
                entries.add(current);
            }
            return entries;
        }
        final JSONArray days = forecast.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            final JSONObject day = days.optJSONObject(i);
            if (day == null || !day.has("high") || !day.has("low")) {
                continue;
            }
            final WeatherEntry entry = readEntry(day);
            entry.highTemperature = new WeatherEntry.Temperature(day.optDouble("high"));
            entry.lowTemperature = new WeatherEntry.Temperature(day.optDouble("low"));
            entries.add(entry);
        }
        return entries;
    }

    private static WeatherEntry readEntry(final JSONObject item) {
        final WeatherEntry entry = new WeatherEntry();
        entry.timestamp = item.optLong("time");
        entry.description = item.optString("description", "");
        entry.symbol = glyphOf(item.optString("icon", ""));
        return entry;
    }

    private static String glyphOf(final String iconName) {
        for (final WeatherIcon icon : WeatherIcon.values()) {
            if (icon.name().equalsIgnoreCase(iconName)) {
                return icon.glyph;
            }
        }
        return "";
    }
}
