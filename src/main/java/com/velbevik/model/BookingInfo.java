/*
 * Plain data holder for a booking: text fields, start and end dates, sequence, status and a JSON
 * attachment array.
 */
package com.velbevik.model;

import java.util.Date;

import org.json.JSONArray;

public final class BookingInfo
{
    public String code;
    public String title;
    public String notes;
    public Date startDate;
    public Date endDate;
    public String reference;
    public int sequence;
    public JSONArray attachments;
    public int status;
}
