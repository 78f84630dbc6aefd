package com.velbevik.view.model;

import com.velbevik.osm.geo.OsmTag;

/**
 * An entry of a menu or option list: an icon glyph and a title, or a subject of the guide with its colours.
 */
public final class GuideCategory
{
    /** Id handed back when the entry is chosen (a request code, a string id or a subject id). */
    public final int id;
    /** Icon glyph. */
    public final String icon;
    public final String title;
    /** Whether the entry stands for a subject of the guide. */
    public final boolean isSubject;
    /** Whether the entry can be chosen. */
    public final boolean selectable;
    /** Whether the entry is switched on. */
    public boolean selected;
    public int subjectColor;
    public int subjectTextColor;
    public int iconColor;
    public int selectedBackgroundColor;

    public GuideCategory(String icon, String title, int id)
    {
        this(icon, title, id, true);
    }

    public GuideCategory(String icon, String title, int id, boolean selectable)
    {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.isSubject = false;
        this.selectable = selectable;
    }

    /**
     * A subject (its tag as read from ZSUBJECT), switched on or off.
     */
    public GuideCategory(boolean on, OsmTag subject)
    {
        this.id = subject.typeId;
        this.icon = subject.key;
        this.title = subject.value;
        this.isSubject = true;
        this.selectable = on;
        this.selected = on;
        this.subjectColor = subject.minZoom;
        this.subjectTextColor = subject.maxZoom;
        this.iconColor = subject.maxZoom;
        this.selectedBackgroundColor = subject.minZoom;
    }
}
