package com.velbevik.model;

/**
 * A subject of the guide (a ZSUBJECT row: a family of points of interest shown as one home menu entry)
 * and how its lists show it.
 */
public final class ItemType
{
    /** ZIDMTRIP of the subject. */
    public int typeId;
    /** ZTYPE: 'general', 'tour', 'accommodation', 'coupon', 'advertising', 'activity' or 'free_text'. */
    public String type;
    /** Translated name of the subject. */
    public String subtitle;
    /** Icon glyph of the subject. */
    public String code;
    /** Main colour of the subject. */
    public int level;
    /** Whether the rows of the subject show their picture. */
    public boolean showPicture;
    /** Whether the rows of the subject show their rating. */
    public boolean showRating;
    /** Whether the subject has an overview to show above its list. */
    public boolean hasOverview;

    /** Events: points with dates. */
    public final boolean isEvent() {
        return "activity".equalsIgnoreCase(type);
    }

    public final boolean isTour() {
        return "tour".equalsIgnoreCase(type);
    }

    /** Whether the list of the subject is filtered by dates: events, and accommodation by stay dates. */
    public final boolean usesDates() {
        return isEvent() || "accommodation".equalsIgnoreCase(type);
    }

    /** Whether the points of the subject have a price range (accommodation). */
    public final boolean hasPriceRange() {
        return "accommodation".equalsIgnoreCase(type);
    }

    /** Subjects that are not places to visit have no add/remove button and no filters. */
    public final boolean hidesAddRemove() {
        return "advertising".equalsIgnoreCase(type) || "free_text".equalsIgnoreCase(type);
    }

    /** No particular subject: the list shows the points of all subjects. */
    public final boolean allowsAllSubjects() {
        return typeId <= 0;
    }

    /** Whether each row decides itself if it shows a picture (when the subject does not show them all). */
    public final boolean isPicturePerItem() {
        return !showPicture;
    }
}
