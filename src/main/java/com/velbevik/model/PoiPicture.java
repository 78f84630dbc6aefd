package com.velbevik.model;

/**
 * The picture the user gave to one of the user's own places, before it is stored.
 */
public final class PoiPicture
{
    public int attractionId;
    public String fileName;
    /** Primary key of the picture record, if there is one already. */
    public int pictureId;
    /** Whether the picture was taken on the device. */
    public boolean local;
    /** Whether the picture replaces the place's picture. */
    public boolean modified;
    /** When the picture was taken (ms). */
    private long timestamp;

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Makes the record ready to be stored: a picture whose time is not known is dated now.
     */
    public final void prepare() {
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
    }
}
