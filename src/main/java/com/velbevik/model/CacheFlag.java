package com.velbevik.model;

/**
 * An expansion file of the application: whether it is the main file (else the patch file),
 * the version code it belongs to and its size in bytes.
 */
public final class CacheFlag
{
    /** true for the main expansion file, false for the patch file. */
    public boolean active;
    /** Version code of the expansion file. */
    public int count;
    /** Size of the expansion file in bytes. */
    public long timestamp;
}
