package com.velbevik.view.fragment;

/**
 * A row of the list of cities or city areas of the guide: the bounding box it stands for, its name,
 * and how the row is shown.
 */
public final class CityListItem
{
    /** Primary key of the bounding box of the city or area. */
    public final int id;
    public final String name;
    /** Primary key of the city or city area (0 for the whole guide). */
    public final int cityId;
    /** true for a city, false for a city area. */
    public final boolean isCity;
    /** Shown in bold: one of the top ten places. */
    public final boolean bold;
    /** Shown checked: the main city. */
    public boolean checked;

    public CityListItem(boolean topTen, String name, int boundingBoxId, int cityId, boolean isMain, boolean isCity)
    {
        this.bold = topTen;
        this.name = name;
        this.id = boundingBoxId;
        this.cityId = cityId;
        this.checked = isMain;
        this.isCity = isCity;
    }
}
