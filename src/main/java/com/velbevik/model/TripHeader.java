package com.velbevik.model;

/**
 * Name and dates of the main trip, as the trip screen's header shows them.
 */
public final class TripHeader
{
    public String title;
    /** The dates as text: the start date, or "start - end". */
    public String dates;
}
