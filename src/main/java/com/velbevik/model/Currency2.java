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

    /** The name shown for the currency (in the settings' list of home currencies): its long name, else its code. */
    @Override
    public String toString() {
        return longName != null && longName.length() > 0 ? longName : code;
    }
}
