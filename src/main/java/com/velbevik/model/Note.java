/*
 * Simple text record with title, body, summary and url, created with a level.
 */
package com.velbevik.model;

public final class Note
{
    public String title;
    public String body;
    public int level;
    public String summary;
    public String url;

    public Note(int level)
    {
        this.level = level;
    }
}
