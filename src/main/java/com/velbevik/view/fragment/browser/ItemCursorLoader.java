/*
 * Builds the cursor for the browser list. No query runs unless all categories are chosen, some ids
 * are selected or search is open; otherwise the result is null. Mode 0 returns the item query
 * wrapped by toSafeCursor. Any other mode queries one row per section header, turns the rows into
 * SectionInfo entries on the adapter, closes that cursor and returns toSafeCursor of null.
 */
package com.velbevik.view.fragment.browser;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.adapter.SectionInfo;
import com.velbevik.view.CursorLoaderBase;

final class ItemCursorLoader extends CursorLoaderBase {
    final GuideBrowserFragment fragment;
    final int mode;

    ItemCursorLoader(final GuideBrowserFragment fragment, final Context context, final int mode) {
        super(context);
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        if (fragment.isAllCategories || (fragment.selectedIds != null && !fragment.selectedIds.isEmpty()) || fragment.isSearchOpen) {
            if (mode == 0) {
                // The query gets the fragment's current filters: selection, subject, category,
                // dates, search text, tag and municipality.
                cursor = AppUtils.toSafeCursor(fragment.createDataProvider().query(fragment.selectedIds, fragment.subjectId, fragment.category, fragment.startDate, fragment.endDate,
                        fragment.getDataSource(), fragment.searchText, 1, fragment.getEmptyView(), fragment.keyTagValue, fragment.municipality));
            } else {
                final SparseArray<SectionInfo> sections = new SparseArray<>();
                try {
                    // The category "cityArea.name", compared ignoring case, asks for city-area
                    // headers; every other category asks for municipality headers.
                    cursor = fragment.createDataProvider().query(fragment.selectedIds, fragment.subjectId, "cityArea.name".equalsIgnoreCase(fragment.category) ? "cityArea.name_header" : "municipality_header",
                            fragment.startDate, fragment.endDate,
                            fragment.getDataSource(), fragment.searchText, 1, fragment.getEmptyView(), fragment.keyTagValue, fragment.municipality);

                    int startIndex = 0;
                    int sectionItems;
                    while (cursor != null && cursor.moveToNext()) {
                        // A section's size is its item count plus its empty-item count. For
                        // example, with sizes 3 and 2, header 0 starts at 0, and header 1 starts
                        // at its row 1 plus the 3 items before it, so at 4.
                        sectionItems = cursor.getInt(cursor.getColumnIndex("ITEM_NUMBER_OF_SECTION")) + cursor.getInt(cursor.getColumnIndex("ITEM_NUMBER_OF_SECTION_EMPTY"));
                        final SectionInfo section = new SectionInfo(sectionItems, cursor.getPosition() + startIndex);
                        // Entries are keyed by the header row index in the cursor.
                        sections.put(cursor.getPosition(), section);
                        startIndex += sectionItems;
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                } finally {
                    // Sections are set in finally, so the adapter gets whatever was built even
                    // after a failure.
                    if (fragment.adapter != null) {
                        fragment.adapter.setSections(sections);
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                cursor = AppUtils.toSafeCursor(cursor);
            }
        }
        return cursor;
    }

    @Override
    protected final void onStartLoading() {
        // The sort, display and municipality buttons are disabled while loading. All three must
        // already be bound, since they are used without null checks.
        fragment.sortButton.setEnabled(false);
        fragment.displayButton.setEnabled(false);
        fragment.municipalityButton.setEnabled(false);
        super.onStartLoading();
    }
}
