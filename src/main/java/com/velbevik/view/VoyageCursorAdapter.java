/*
 * Lists the rows of a trip cursor in a RecyclerView, with an optional extra header row at position
 * 0. The header exists when the first row's VOYAGE_DESCRIPTION is non-empty, or when the
 * activity's logoPending or cacheExists flag is set. getItemCount, getItemViewType and
 * onBindViewHolder each recompute this condition, and with a header every data row sits one
 * position below its cursor row. getItemViewType classifies each row using column indices held by
 * the activity, onCreateViewHolder picks a holder for each type, and bindView hands the positioned
 * cursor to that holder.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

final class VoyageCursorAdapter extends CursorRecyclerAdapter {
	final GuideVoyageActivity activity;
	/**
	 * Computed from the first row in the constructor and again in swapCursor, whereas the activity
	 * flags are read live on each call.
	 */
	boolean hasDescriptionHeader = false;
	
	VoyageCursorAdapter(GuideVoyageActivity activity, Cursor cursor) {
		super(cursor);
		this.activity = activity;
		
        // moveToFirst leaves the cursor on the first row; an empty cursor gives no description
        // header.
        if (cursor != null && cursor.moveToFirst()) {
            final int columnIndex = cursor.getColumnIndex("VOYAGE_DESCRIPTION");
            final String description = cursor.getString(columnIndex);
            hasDescriptionHeader = !AppUtils.isNullOrEmpty(description);
        }
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RecyclerView.ViewHolder vh;
		
        if (viewType == 3) {
            final View view = inflater.inflate(R.layout.guide_voyage_items_header, parent, false);
            vh = new TripButtonsViewHolder(this, view);
        } else if (viewType == 4) {
            final View view = inflater.inflate(R.layout.guide_voyage_items_acco_info, parent, false);
            vh = new PoiViewHolder2(activity, view);
        } else if (viewType == 5) {
            final View view = inflater.inflate(R.layout.guide_voyage_items_acco_info, parent, false);
            vh = new AccommodationViewHolder(activity, view);
        } else if (viewType == 1) {
            final View view = inflater.inflate(R.layout.guide_voyage_items_info, parent, false);
            vh = new FlightViewHolder(activity, view);
        } else {
            // Types 0 and 2 share the destination holder, which receives the type in bindView to
            // tell a row with a photo from one without.
            final View view = inflater.inflate(R.layout.guide_voyage_items, parent, false);
            vh = new DestinationViewHolder(activity, view);
        }

        return vh;
    }

	@Override
	public int getItemViewType(int position) {
		final boolean hasHeader = hasDescriptionHeader || activity.logoPending ||
				activity.cacheExists;
		// Header
		if (hasHeader && position == 0) {
			return 3;
		} else {
			// For example, with a header, position 3 reads cursor row 2.
			final int index = hasHeader ? position - 1 : position;
			final Cursor cursor = (Cursor) getItem(index);
	        final String photoUrl = cursor.getString(activity.codeFive);
	        final int hotelId = cursor.getInt(activity.codeTwenty);
	        final int poiId = cursor.getInt(activity.codeNineteen);
	
	        // Precedence: a positive hotel or place id gives 4. Otherwise, a non-empty codeNine
	        // column gives 5 for "accommodation" in any letter case and 1 for anything else.
	        // Otherwise, an empty photo or "-1" gives 2, and anything left gives 0.
	        if (hotelId > 0 || poiId > 0) {
	        	return 4;
	        } else if (!AppUtils.isNullOrEmpty(cursor.getString(activity.codeNine))) {
	        	if ("accommodation"
	                    .equalsIgnoreCase(cursor.getString(activity.codeNine))) {
	        		// Accommodation
	                return  5;
	            }
       		
	            // Flight
	            return  1;
	        } else if (AppUtils.isNullOrEmpty(photoUrl) || "-1".equalsIgnoreCase(photoUrl)) {
	        	// No photo
	        	return 2;
	        } else {
	            // Default
	            return 0;
	        }
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (!hasDescriptionHeader && !activity.logoPending && !activity.cacheExists) {
			super.onBindViewHolder(viewHolder, position);
		} else {
			// The header at position 0 binds without moving the cursor. Other rows bind only if
			// the cursor reaches position - 1; otherwise the holder keeps its old content.
			if (position == 0 || moveToPositionSafely(position - 1)) {
				bindView(viewHolder, getCursor(), position);
			}
		}
	}
	
    @Override
    public int getItemCount() {
		return super.getItemCount() + (hasDescriptionHeader || activity.logoPending ||
				activity.cacheExists ? 1 : 0);
    }
    
	@Override
	public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
		final int viewType = getItemViewType(position);
		
		if (viewType == 5) {
			final AccommodationViewHolder holder = (AccommodationViewHolder) viewHolder;
			holder.bindCursor(cursor);
		} else if (viewType == 4) {
			final PoiViewHolder2 holder = (PoiViewHolder2) viewHolder;
			holder.bindCursor(cursor);
		} else if (viewType == 3) {
			final TripButtonsViewHolder holder = (TripButtonsViewHolder) viewHolder;
			holder.updateVisibility();
		} else if (viewType == 1) {
			final FlightViewHolder holder = (FlightViewHolder) viewHolder;
			holder.bind(cursor);
		} else {
			final DestinationViewHolder holder = (DestinationViewHolder) viewHolder;
			holder.bindCursor(cursor, viewType);
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
        // Recomputed before the superclass swap, so counts and types follow the new cursor's first
        // row; a null cursor clears the flag.
        hasDescriptionHeader = cursor != null && cursor.moveToFirst() && !AppUtils.isNullOrEmpty(
        		cursor.getString(cursor.getColumnIndex("VOYAGE_DESCRIPTION")));
        
        return super.swapCursor(cursor);
	}
}
