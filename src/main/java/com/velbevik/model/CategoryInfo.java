package com.velbevik.model;

/**
 * A category taking part in the trip genius (a ZCATEGORY row with ZIS_IN_GENIUS=1) and the user's
 * intensity for it.
 */
public final class CategoryInfo
{
    /** ZIDMTRIP of the category. */
    public int id;
    public String name;
    /** The user's intensity for the category (0 to 5). */
    public float intensity;
    /** Maximum number of visits of the category in one day. */
    public int maxNumGenius;
    /** Usual visit duration. */
    public int duration;
    public int intensityWeight;
}
