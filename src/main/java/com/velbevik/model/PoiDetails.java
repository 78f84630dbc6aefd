package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A correction of the contact details of a point of interest suggested by the user.
 */
public final class PoiDetails
{
    /** Server id of the point of interest. */
    public int poiId;
    public String name;
    public String street;
    public String phone;
    public String email;
    public String homepage;

    /**
     * The correction as sent to the suggestion server.
     */
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("poi_id", poiId);
        json.put("name", name);
        json.put("street", street);
        json.put("phone", phone);
        json.put("email", email);
        json.put("homepage", homepage);
        return json.toString();
    }
}
