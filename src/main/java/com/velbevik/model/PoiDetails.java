package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A correction of a point of interest suggested by the user: one text per kind of information, as
 * {@code Synchronisation.uploadPoiCorrections} fills them from a ZSUGGESTPOICORRECTION row.
 */
public final class PoiDetails
{
    /** Server id of the point of interest. */
    public int poiId;
    /** The prices (ZPRICINGINFOS). */
    public String name;
    /** The address and contact (ZCONTACTINFOS). */
    public String street;
    /** The transport and the other reports (ZTRANSPORTINFOS). */
    public String phone;
    /** The device's id of the point of interest (ZIDPOIIPHONE). */
    public String email;
    /** The opening hours (ZOPENINGHOURS). */
    public String homepage;

    /**
     * The correction as sent to the suggestion server, each text under the key of its kind.
     */
    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("poi_id", poiId);
        json.put("pricing_infos", name);
        json.put("contact_infos", street);
        json.put("transport_infos", phone);
        json.put("iphone_poi_id", email);
        json.put("opening_hours", homepage);
        return json.toString();
    }
}
