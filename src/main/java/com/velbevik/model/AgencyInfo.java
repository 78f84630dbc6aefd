package com.velbevik.model;

/**
 * The travel agency of the user's trips (a ZGROUPINFO row): contact details, logo and pages.
 */
public final class AgencyInfo
{
    public final int id;
    public String name;
    public String phone;
    public String email;
    public String website;
    public String description;
    public String address;
    public String facebookPage;
    public String twitterPage;
    /** Address of the logo picture. */
    public String logoUrl;
    /** Address of the logo picture in high density. */
    public String retinaLogoUrl;
    public int shareId;

    public AgencyInfo(int id)
    {
        this.id = id;
    }
}
