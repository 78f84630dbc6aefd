package com.velbevik.view;

/**
 * <p>
 * Simple POJO class for Saved items
 * <p>
 *
 */
public final class SavedItem
{
    public String code;

    public String title;

    public String action;

    public boolean isLocal;

    public String imageUrl;
}
