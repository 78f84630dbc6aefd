package com.velbevik.model;

/**
 * A picture the user took of a point of interest and suggests for it (a ZPICTURE row with ZISSUGGEST=1).
 */
public final class SuggestedPicture
{
    /** Primary key of the picture. */
    public int id;
    /** Server id of the point of interest. */
    public int attractionId;
    public String imageFileName;
}
