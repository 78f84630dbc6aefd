package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The user's review of a point of interest (a ZREVIEW row) with the user's rating of it.
 */
public final class PoiNote
{
    public int id;
    /** Server id of the reviewed point of interest. */
    public int attractionId;
    /** Name of the reviewed point of interest. */
    public String iphoneId;
    public String text;
    public String authorName;
    public float rating;
    public Date date;
    public boolean shareOnFacebook;

    /**
     * The review as sent to the suggestion server; deviceKey tells the guide and the device it comes from.
     */
    public final String toJson(String deviceKey) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("poi_id", attractionId);
        json.put("text", text != null ? text : "");
        json.put("name", authorName != null ? authorName : "");
        json.put("post_on_facebook", shareOnFacebook);
        json.put("iphone_id", deviceKey);
        return json.toString();
    }
}
