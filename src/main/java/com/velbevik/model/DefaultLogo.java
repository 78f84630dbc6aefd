package com.velbevik.model;

/**
 * The logo shown when the trips have no agency of their own.
 */
public final class DefaultLogo
{
    /** Address of the logo picture. */
    public String logoUrl;
    /** Address of the logo picture in high density. */
    public String retinaLogoUrl;
}
