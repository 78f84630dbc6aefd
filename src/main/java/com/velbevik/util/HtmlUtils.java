package com.velbevik.util;

import android.content.Context;

/**
 * Small HTML fragments for the texts shown with {@code Html.fromHtml} (prices, labels).
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    /** The text in bold. */
    public static String styleText(String text, Context context) {
        return "<b>" + (text == null ? "" : text) + "</b>";
    }

    /** The text in the colour ("#RRGGBB"). */
    public static String colorText(String text, String color) {
        return "<font color='" + color + "'>" + (text == null ? "" : text) + "</font>";
    }
}
