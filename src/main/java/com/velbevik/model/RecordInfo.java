package com.velbevik.model;

/**
 * The description of a trip in one language (a ZTRIPINFO row), as a suggested itinerary gives it.
 */
public final class RecordInfo
{
    /** Id of the description on the server (ZIDSHARE). */
    public int type;
    /** Title (ZNAME). */
    public String url;
    /** Language code (ZLANGUAGE). */
    public String name;
    /** Text (ZDESC). */
    public String thumbnail;
    /** Theme (ZTHEME). */
    public String description;
    /** Primary key of the trip (ZTRIP). */
    public int position;
}
