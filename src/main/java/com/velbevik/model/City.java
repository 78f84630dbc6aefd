package com.velbevik.model;

/**
 * The current city of the guide, as kept by PreferencesHelper.
 */
public final class City
{
}
