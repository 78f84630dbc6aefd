package com.velbevik.model;

/**
 * What of a guide's data is on the device, as OfflineDataManager.buildDataState finds it: one flag per
 * part the download service can fetch, and notes on the check.
 */
public final class ValidationState
{
    public final String guideKey;
    /** Whether the guide is checked as a premium guide (its data comes as one archive). */
    public final boolean premium;
    /** The guide database. */
    public boolean hasTitle;
    /** The metro routing files. */
    public boolean hasVideo;
    /** The street routing files. */
    public boolean hasAudio;
    /** The guide's pictures. */
    public boolean hasPhotos;
    /** The points of interest's pictures. */
    public boolean hasPois;
    /** The guide archive. */
    public boolean hasOffline;
    /** The wiki texts. */
    public boolean hasDescription;
    /** The cached weather. */
    public boolean hasEvents;
    public boolean hasMaps;
    public boolean hasRoutes;
    public boolean hasFaq;
    public boolean hasLinks;
    public boolean hasTips;
    public String notes = "";

    public ValidationState(String guideKey, boolean premium)
    {
        this.guideKey = guideKey;
        this.premium = premium;
    }

    /**
     * Whether every part of the guide's data is on the device.
     */
    public final boolean isComplete() {
        return hasTitle && hasVideo && hasAudio && hasPhotos && hasPois && hasOffline && hasDescription
                && hasEvents && hasMaps && hasRoutes && hasFaq && hasLinks && hasTips;
    }

    /**
     * Whether a part the guide cannot be opened without is missing: its database or its archive.
     * The other parts can follow while the guide is in use.
     */
    public final boolean hasMissingParts() {
        return !hasTitle || !hasOffline;
    }
}
