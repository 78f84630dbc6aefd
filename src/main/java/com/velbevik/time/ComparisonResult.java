package com.velbevik.time;

/**
 * Port of NSComparisonResult: the values match those of
 * {@link Comparable#compareTo(Object)} (-1, 0, 1).
 */
public enum ComparisonResult {
    NSOrderedAscending(-1),
    NSOrderedSame(0),
    NSOrderedDescending(1);

    public final int value;

    ComparisonResult(final int value) {
        this.value = value;
    }
}
