package com.velbevik.view.fragment;

/**
 * A browsing list whose state (selection, search, sort) is kept in the preferences under keys of its
 * own; the pickers it opens read and set it through these keys.
 */
public interface ListStateHost {
    /** @return the preference key of the selected municipality */
    default String getMunicipalityKey() {
        return null;
    }

    /** @return the sort order in use */
    default String getSortOrder() {
        return null;
    }

    default void onMunicipalitySelected(String key) {
    }
}
