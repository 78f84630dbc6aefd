/*
 * Declares the read-only string accessors a page exposes, from its code and names to its image URL
 * and link.
 */
package com.velbevik.view;

public interface PageInfo
{
    String getCode();
    
    String getName2();
    
    String getSubjectKey();
    
    String getSubtitle();
    
    String getType();
    
    String getPoiIdKey();
    
    String getImageUrl();
    
    String getLink();
}
