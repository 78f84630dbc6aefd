/*
 * Loads the cursor behind the browser list on a background thread, in one of two ways chosen by
 * mode. Mode 0 queries the filtered items directly. Any other mode queries the section headers,
 * records each header's item count and the list position where its section starts, passes these to
 * the adapter and closes the header cursor. onStartLoading disables the sort, display and
 * municipality controls before loading begins.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.adapter.SectionInfo;
import com.velbevik.view.CursorLoaderBase;

final class AbstractGuideBrowserListActivityClosure5 extends CursorLoaderBase {

	final AbstractGuideBrowserListActivity activity;
	final int mode;

	AbstractGuideBrowserListActivityClosure5(AbstractGuideBrowserListActivity activity,Context context,int mode) {
		super(context);
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final Object loadInBackground() {
		return loadCursor();
	}

	@Override
	public final Cursor loadCursor() {
		Cursor cursor = null;
		// No query runs, and null is returned, unless no category is selected, some categories are
		// selected, or search is open.
		if (activity.noCategorySelected || (activity.selectedCategories != null && !activity.selectedCategories.isEmpty()) || activity.isSearchOpen) {
			if (mode == 0) {
				cursor = AppUtils.toSafeCursor(activity.createFilterData().query(activity.selectedCategories, activity.subjectType,
								   activity.subjectKey, activity.selectedStartDate,((AbstractGuideBrowserListActivity)activity).selectedEndDate, activity.guideDao, activity.searchText,
								   1, activity.getEmptyState(),
								   activity.savedTourPosition, activity.municipality));
			} else {
				SparseArray<SectionInfo> array = new SparseArray<SectionInfo>();
				try {
					// The header column follows the subject key: the city-area key groups by the
					// city-area header, and every other key groups by the municipality header.
					cursor = activity.createFilterData().query(activity.selectedCategories,activity.subjectType,
							"cityArea.name".equalsIgnoreCase(activity.subjectKey) ? "cityArea.name_header" : "municipality_header" , 
							activity.selectedStartDate,((AbstractGuideBrowserListActivity)activity).selectedEndDate, activity.guideDao, activity.searchText, 
								1, activity.getEmptyState(),activity.savedTourPosition, activity.municipality);

					// offset counts the items of earlier sections, so each header starts at its
					// row plus those items; for example, headers with 3 and 2 items start at 0 and
					// 4.
					int offset = 0;
					while (cursor != null && cursor.moveToNext()) {
								int position = cursor.getPosition();
								// A section's size is its filled item count plus its empty item
								// count.
								int number = cursor.getInt(cursor.getColumnIndex("ITEM_NUMBER_OF_SECTION")) + cursor.getInt(cursor.getColumnIndex("ITEM_NUMBER_OF_SECTION_EMPTY"));
								SectionInfo sectionPositionInfo = new SectionInfo(number, position + offset);
								array.put(cursor.getPosition(),sectionPositionInfo);
								offset += number;
							}
				} catch (Exception exception) {
					 	AppUtils.logException(exception, false);
				} finally {
						// The sections reach the adapter even after a failure, possibly only
						// partly filled.
						if (activity.adapter != null) {
							activity.adapter.setSections(array);
						}
						if (cursor != null) {
							// The header cursor is closed here, so cursor is null when it reaches
							// toSafeCursor below.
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
		activity.sortButton.setEnabled(false);
		activity.displayButtonLayout.setEnabled(false);
		activity.municipalityButtonLayout.setEnabled(false);
		super.onStartLoading();
	}
	 
}
