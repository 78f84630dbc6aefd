/*
 * Loads the app's typefaces from font files in the assets and keeps each one in a static cache
 * keyed by asset path, so a file is read at most once for as long as the class stays loaded. Every
 * public getter resolves to one of seven asset paths and goes through a single locked loader.
 * Several getters share one path, so they hand back the same Typeface instance. A font that fails
 * to load is cached as the default typeface, so later calls neither retry nor log again.
 */
package com.velbevik.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * The typefaces of the app, loaded once from the font files in the assets ({@code fonts/}) and cached.
 * A font file that is missing gives {@link Typeface#DEFAULT}.
 */
public final class FontUtils {

    private static final String TAG = "FontUtils";
    /**
     * Paths are relative to the assets root, as Typeface.createFromAsset expects them.
     */
    private static final String FONT_ICON = "fonts/mtrip.ttf";
    private static final String FONT_BOLD = "fonts/KSB.otf";
    private static final String FONT_KSR = "fonts/KSR.otf";
    private static final String FONT_REG = "fonts/OpenSans-Regular.ttf";
    private static final String FONT_LIGHT = "fonts/OpenSans-Light.ttf";
    private static final String FONT_SEMI = "fonts/OpenSans-Semibold.ttf";
    private static final String FONT_COND = "fonts/OpenSans-CondBold.ttf";

    /**
     * Shared by all getters and read or written only while holding its own lock in fromAsset.
     */
    private static final HashMap<String, Typeface> CACHE = new HashMap<String, Typeface>();

    private FontUtils() {
    }

    /** The typeface of the font asset, loaded once; {@link Typeface#DEFAULT} when the asset cannot be read. */
    private static Typeface fromAsset(Context context, String assetPath) {
        // The lookup, load and put all happen under one lock, so two threads asking for the same
        // path cannot both load it.
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(assetPath);
            if (typeface == null) {
                try {
                    // The context is used only on the first request for a path; later calls return
                    // the cached typeface without touching it.
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    Log.w(TAG, "font " + assetPath + " is missing", e);
                    typeface = null;
                }
                // Covers both the caught exception and a null result, so the cache never holds
                // null and the get above never misses twice for one path.
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                }
                // The fallback is cached too, so a missing file is tried only once; a font that
                // appears later is not picked up until the class is loaded again.
                CACHE.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    // The icon font (subject symbols, markers, ratings, weather)

    public static Typeface getIconTypeface(Context context) {
        // All eight icon-font getters return this one cached instance.
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getMarkerFont(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getFailureTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getBalloonTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getNoArrowBalloonTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    public static Typeface getPlainBalloonTypeface(Context context) {
        return fromAsset(context, FONT_ICON);
    }

    // Kelson Sans Bold (titles, buttons, numbers on markers)

    public static Typeface kelsonBold(Context context) {
        // The five getters in this group share the bold face.
        return fromAsset(context, FONT_BOLD);
    }

    public static Typeface getButtonTypeface(Context context) {
        return fromAsset(context, FONT_BOLD);
    }

    public static Typeface getNumberTypeface(Context context) {
        return fromAsset(context, FONT_BOLD);
    }

    public static Typeface getItineraryTypeface(Context context) {
        return fromAsset(context, FONT_BOLD);
    }

    public static Typeface getAlternateTypeface(Context context) {
        return fromAsset(context, FONT_BOLD);
    }

    // Kelson Sans Regular

    public static Typeface kelsonRegular(Context context) {
        return fromAsset(context, FONT_KSR);
    }

    // Open Sans Regular (body text)

    public static Typeface openSansRegular(Context context) {
        // The five getters in this group share the regular body face.
        return fromAsset(context, FONT_REG);
    }

    public static Typeface getFont(Context context) {
        return fromAsset(context, FONT_REG);
    }

    public static Typeface getTextTypeface(Context context) {
        return fromAsset(context, FONT_REG);
    }

    public static Typeface getLabelTypeface(Context context) {
        return fromAsset(context, FONT_REG);
    }

    public static Typeface getNoteFont(Context context) {
        return fromAsset(context, FONT_REG);
    }

    // Open Sans Light

    public static Typeface openSansLight(Context context) {
        return fromAsset(context, FONT_LIGHT);
    }

    // Open Sans Semibold

    public static Typeface openSansSemiBold(Context context) {
        return fromAsset(context, FONT_SEMI);
    }

    // Open Sans Condensed Bold

    public static Typeface openSansCondensedBold(Context context) {
        return fromAsset(context, FONT_COND);
    }
}
