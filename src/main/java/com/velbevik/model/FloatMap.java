package com.velbevik.model;

import java.util.HashMap;

/**
 * Numbers by name (a preference key), 0 for a name that has none.
 */
public final class FloatMap
{
    private final HashMap<String, Float> values = new HashMap<String, Float>();

    public final void put(String key, float value) {
        values.put(key, value);
    }

    /** The number of the name, 0 when it has none. */
    public final Float getFloat(String key) {
        Float value = values.get(key);
        return value != null ? value : Float.valueOf(0f);
    }
}
