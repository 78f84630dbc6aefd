package com.velbevik.model;

/**
 * A post card the user made: the file name of its picture and when it was made.
 */
public final class StampedText
{
    /** File name of the post card's picture. */
    public String text;
    /** When the post card was made. */
    public long timestamp;
}
