package com.velbevik.edit;

/**
 * What the field editor screen edits for the "add a place" form: the title of the field and its text.
 */
public final class AddAPoiEditHelper
{
    private static AddAPoiEditHelper instance;

    /** String resource of the field's title (0 for none). */
    public int titleResId;
    /** The text of the field. */
    public String text;

    private AddAPoiEditHelper()
    {
    }

    public static synchronized AddAPoiEditHelper getInstance() {
        if (instance == null) {
            instance = new AddAPoiEditHelper();
        }
        return instance;
    }
}
