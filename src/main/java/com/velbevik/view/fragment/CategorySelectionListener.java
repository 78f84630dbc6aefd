package com.velbevik.view.fragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * A list filtered by categories and municipality; the category and municipality pickers read and set
 * the filter through it.
 */
public interface CategorySelectionListener {
    /** @return the ids of the selected categories */
    default ArrayList<Integer> getSelectedCategories() {
        return null;
    }

    default boolean isAllCategories() {
        return false;
    }

    default void setAllCategories(boolean allCategories) {
    }

    default boolean isNoCategorySelected() {
        ArrayList<Integer> selected = getSelectedCategories();
        return !isAllCategories() && (selected == null || selected.isEmpty());
    }

    default void setNoCategorySelection(boolean noCategorySelected) {
    }

    default String getMunicipality() {
        return null;
    }

    default void setMunicipality(String municipality) {
    }

    /** @return the sort category (name, distance ...) */
    default String getCategory() {
        return null;
    }

    /** @return the preference key of the selected category */
    default String getCategoryKey() {
        return null;
    }

    /** The sort category or the date range changed. */
    default void onCategoryChanged(String category, Date from, Date to) {
    }
}
