package com.velbevik.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Numbers by integer key (a category id), 0 for a key that has none.
 */
public final class DoubleMap
{
    private final HashMap<Integer, Double> values = new HashMap<Integer, Double>();

    public final void put(int key, double value) {
        values.put(key, value);
    }

    /** The number of the key, 0 when it has none. */
    public final Double getDouble(int key) {
        Double value = values.get(key);
        return value != null ? value : Double.valueOf(0.0);
    }

    /** The entries, whose values can be set. */
    public final Set<Map.Entry<Integer, Double>> entrySet() {
        return values.entrySet();
    }
}
