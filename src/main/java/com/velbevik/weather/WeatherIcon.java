package com.velbevik.weather;

/**
 * Weather icons, each with the text shown for it in the icon text views: one for each condition the weather
 * server names (the "icon" of its answers, see WeatherParser).
 */
public enum WeatherIcon {
    CLIMAT_ICON_SUN("\u2600"),
    CLIMAT_ICON_MOON("\u263E"),
    CLIMAT_ICON_SUN_CLOUD("\u26C5"),
    CLIMAT_ICON_CLOUD("\u2601"),
    CLIMAT_ICON_FOG("\u2248"),
    CLIMAT_ICON_RAIN("\u2614"),
    CLIMAT_ICON_STORM("\u26A1"),
    CLIMAT_ICON_SNOW("\u2744");

    public final String glyph;

    WeatherIcon(final String glyph) {
        this.glyph = glyph;
    }
}
