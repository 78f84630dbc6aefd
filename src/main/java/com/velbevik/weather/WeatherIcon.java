package com.velbevik.weather;

/**
 * Weather icons, each with the text shown for it in the icon text views.
 */
public enum WeatherIcon {
    CLIMAT_ICON_SUN("\u2600");

    public final String glyph;

    WeatherIcon(final String glyph) {
        this.glyph = glyph;
    }
}
