package com.velbevik.model;

/**
 * A currency of the converter (a ZCURRENCY row): its code, name, symbol and rate.
 */
public final class Currency2
{
    /** ISO code of the currency (ZNAME). */
    public String code;
    public String longName;
    public String symbol;
    /** Rate of the currency against the US dollar. */
    public double rate;
}
