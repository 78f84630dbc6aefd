package com.velbevik.model;

/**
 * The item last opened from a list, as kept by PreferencesHelper.
 */
public final class ModelItem
{
}
