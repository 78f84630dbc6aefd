package com.velbevik.model;

import com.skobbler.ngx.map.SKAnnotation;

/**
 * A marker on a map, with the state the map screens keep for it.
 */
public final class MapAnnotation extends SKAnnotation
{
    /** Kind of place the marker stands for. */
    public int type;
    /** Position of the marker in its list. */
    public int index;
    /** Number shown on the marker, when it has one. */
    public int number;
    public boolean hasNumber;
    /** Whether the marker is to be replaced at the next refresh. */
    public boolean isNew;
    public boolean isHidden;
    public boolean isSelected;
    public boolean isFocused;
    /** Whether the marker stands for the place the user picked. */
    public boolean isUserMarker;
}
