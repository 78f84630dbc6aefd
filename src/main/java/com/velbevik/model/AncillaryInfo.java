package com.velbevik.model;

/**
 * An ancillary menu entry of the guide (a ZANCILLARY row): primary key, title, colour and icon symbol.
 */
public final class AncillaryInfo
{
    public int id;
    public String title;
    public int color;
    public String symbol;
}
