/*
 * Named holder for an array of dates and a count.
 */
package com.velbevik.model;

import java.util.Date;

public final class TripDates
{
    public Date[] dates;
    public String name;
    public int count;
}
