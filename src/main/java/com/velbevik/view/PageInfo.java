package com.velbevik.view;

public interface PageInfo
{
    String getCode();
    
    String getName2();
    
    String getTitle();
    
    String getSubtitle();
    
    String getType();
    
    String getId();
    
    String getImageUrl();
    
    String getLink();
}
