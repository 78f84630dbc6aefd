package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's rating of a point of interest (a ZUSERRATING row) not yet sent to the server.
 */
public final class UserRating
{
    /** Server id of the rated point of interest. */
    public int attractionId;
    public float rating;

    /**
     * The rating as sent to the suggestion server; deviceKey tells where it comes from.
     */
    public final String toJson(String deviceKey) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("poi_id", attractionId);
        json.put("rating", (double) rating);
        json.put("iphone_id", deviceKey);
        return json.toString();
    }
}
