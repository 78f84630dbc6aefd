package com.velbevik.weather.model;

/**
 * The weather at a time: the current condition (its temperature) or a day of the forecast (its highest
 * and lowest temperatures), with the glyph of its icon and its description.
 */
public final class WeatherEntry {

    /** The time of the entry, in seconds since 1970 (UTC). */
    public long timestamp;

    public Temperature temperature;

    public Temperature highTemperature;

    public Temperature lowTemperature;

    /** The glyph of the weather icon, shown with the icon typeface. */
    public String symbol;

    public String description;

    /**
     * A temperature, kept in degrees Celsius, shown in Celsius or Fahrenheit.
     */
    public static final class Temperature {

        private final double celsius;

        public Temperature(final double celsius) {
            this.celsius = celsius;
        }

        public String celsiusText() {
            return Math.round(celsius) + "\u00b0";
        }

        public String fahrenheitText() {
            return Math.round(celsius * 9.0 / 5.0 + 32.0) + "\u00b0";
        }
    }
}
