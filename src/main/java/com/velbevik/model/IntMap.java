package com.velbevik.model;

import java.util.HashMap;

/**
 * Counts by integer key (a category id), 0 for a key that has none.
 */
public final class IntMap
{
    private final HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();

    public final void put(int key, int value) {
        values.put(key, value);
    }

    /** The count of the key, 0 when it has none. */
    public final Integer getInt(int key) {
        Integer value = values.get(key);
        return value != null ? value : Integer.valueOf(0);
    }
}
