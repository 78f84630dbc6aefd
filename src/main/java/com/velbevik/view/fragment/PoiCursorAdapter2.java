/*
 * Shows a trip's visit cursor in a RecyclerView as three row kinds: separator headers, POI rows
 * and a no-accommodation row, picked per row from the cursor's edge column and _id. bindColumns
 * caches column indexes at construction and on each swapCursor, and every read goes through those
 * cached indexes. The lookup methods scan the shared cursor for start points, or for the row
 * before a given visit-order value, and return coordinates or ids. Those scans save the cursor
 * position before moving it and restore it afterwards, so other callers of the cursor keep their
 * place.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.view.adapter.listener.ItemsListener;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

final class PoiCursorAdapter2 extends CursorRecyclerAdapter implements ItemsListener {
	
	int hasYelpColumn;
	final TripActivityFragment fragment;
	public PoiCursorAdapter2(TripActivityFragment tripActivityFragment, Cursor cursor) {
		super(cursor);
		fragment = tripActivityFragment;
		bindColumns(cursor);
		// Read from preferences once at construction; swapCursor does not refresh it.
		showDistance = PreferencesHelper.getInstance(tripActivityFragment.getAppContext()).showDistance;
		
	}
	int idMtripColumn ;
	int idColumn8;
	int latitudeColumn ;
	int longitudeColumn ;
	int categoryNameColumn ;
	int cityAreaNameColumn ;
	int nameColumn ;
	int pictureColumn ;
	int poiIdColumn ;
	int dayNumberColumn ;
	int periodTypeColumn ;
	int ratingColumn ;
	int symbolColumn ;
	boolean showDistance ;
	int startTimeColumn ;
	int municipalityColumn ;
	int selectionColumn ;
	int pictureIdMtripColumn ;
	int orderInPeriodColumn;
	int zidmtripColumn;
	int visitedColumn;
	private int hasEdgeColumn;
	private int savedPosition;
	int isStartColumn;
	private void bindColumns(final Cursor cursor){
		// With no cursor or a gone UI, the earlier indexes stay as they were. getColumnIndex gives
		// -1 for any column the cursor lacks.
		if(cursor == null || fragment.isUiGone()){
			return;
		}
		idColumn8 = cursor.getColumnIndex("_id");
		zidmtripColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
		nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");

		categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
		periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
		// Several column names come from fields of the fragment rather than fixed strings.
		poiIdColumn = cursor.getColumnIndex(fragment.visitOrderColumn);
		latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
		longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
		orderInPeriodColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
		isStartColumn = cursor.getColumnIndex(fragment.startingPointColumn);
		hasEdgeColumn = cursor.getColumnIndex(fragment.separatorViewColumn);
		selectionColumn = cursor.getColumnIndex(fragment.hasPoiItemColumn);
		cityAreaNameColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
		idMtripColumn = cursor.getColumnIndex("ZIDMTRIP");
		symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		startTimeColumn = cursor.getColumnIndex("ZVISIT_ZSTART_TIME");
		municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		pictureIdMtripColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
		hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
	}
	
	
	/**
	 * Rules: edge column 1 gives 0 (separator), else _id -8 gives 2 (no-accommodation row), else
	 * 1. For example, edge 0 and _id -8 gives 2. A null cursor, a negative position or any
	 * exception gives -1.
	 */
	@Override
	public final int getItemViewType(int i) {
	
		Cursor cursor;
		try {
			cursor = (Cursor) this.getItem(i);
			int result = -1;
			if(cursor != null && cursor.getPosition() >= 0)
			{
				// POI item header or separator view
				result =  cursor.getInt(hasEdgeColumn) == 1 ? 0 : cursor.getInt(idColumn8) == -8 ? 2 :1;
			}
			return result;
		} catch (Exception e) {
			return -1;
		} 
	}
	@Override
	public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Any other type, including -1 from getItemViewType, yields a null holder.
		return viewType == 0 ? createHeaderViewHolder(parent): viewType == 1 ? new PoiRowHolder2(this, fragment.layoutInflater.inflate(R.layout.trip_activity_row, parent, false)) : viewType == 2 ? new NoAccommodationRowHolder(this, fragment.layoutInflater.inflate(R.layout.trip_activity_no_acco_row, parent, false)) : null;
	}

	@Override
	public final void bindView(android.support.v7.widget.RecyclerView.ViewHolder holder, final Cursor cursor, int position) {
		try{
			new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
			Tracker2 tracker = new Tracker2();
			if(cursor.isClosed()){
				return;
			}
			
			// Type 2 rows get only their inflated layout; they are not bound to cursor data.
			// Exceptions are logged below and not rethrown.
			int type = getItemViewType(position);
			if(type == 0){
				((SeparatorViewHolder)holder).bind(cursor);	
			}else if(type == 1){
				((PoiRowHolder2)holder).bindCursor(cursor);
			}
		}catch (Exception e) {
				
			AppUtils.logException(e, false);
		}
	}
	
	

	@Override
	public final Cursor swapCursor(Cursor cursor)
	{
		// Indexes are refreshed before the base class takes the new cursor, so later reads use the
		// new cursor's columns. A null cursor leaves the old indexes.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}

	@Override
	public final int getPositionInSection(int itemPosition) {
		return itemPosition;
	}

	@Override
	public final long getCursorItemId(int position) {
		// Returns the period type value, not a row id, so every row of the same period yields the
		// same number.
		return ((Cursor) this.getItem(position)).getInt(periodTypeColumn);
	
	}


	@Override
	public final android.support.v7.widget.RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		return new SeparatorViewHolder(this, fragment.layoutInflater.inflate(
				R.layout.trip_activity_header_row_with_edge, parent, false));
	}


	@Override
	public final void bindHeaderViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int i) {
		((SeparatorViewHolder)holder).bind((Cursor)this.getItem(i));
	}


	/**
	 * True only for type 0; PageItemDecoration uses this to skip the margin on separator rows.
	 */
	@Override
	public final boolean isSectionHeader(int i) {
		if(getItemViewType(i) == 0){
			return true;
		}
		return false;
	}

	@Override
	public final boolean isSectionsEnabled() {
		return true;
	}


	@Override
	public final int getSpanCount() {
		return 1;
	}


	@Override
	public final int getCursorPosition(int headerPosition) {
	
		return headerPosition;
	}
	
	@Override
	public final long getItemIdAt(int position) {
		Cursor poiCursor = (Cursor)this.getItem(position);
		return poiCursor == null ? -1 : poiCursor.getInt(periodTypeColumn);
	}
	
	/**
	 * poiType 0 gives null. poiType 1 gives the coordinates of the last start row with _id >= 0,
	 * and needs at least two rows. Any other value is matched against the visit-order column; from
	 * the first match the code steps back to the nearest earlier row with _id >= 0. Example: row 0
	 * has _id 5, row 1 has _id -8, row 2 matches; the walk reads row 1, then row 0, and returns
	 * row 0's coordinates. A match at row 0, or no match at all, gives null.
	 */
	public final org.mapsforge.a.a.a_2 findLocationByCategory(final int poiType){
		org.mapsforge.a.a.a_2 geoPoint = null;
		if(poiType == 0){
			geoPoint = null; 
		}else if(poiType == 1){
			final Cursor cursor = getCursor();
			if(cursor.getCount() >= 2){
				saveCursorPosition();
				for(int i = getItemCount()-1; i >=0;i--){
					if(cursor.moveToPosition(i)){
						if(cursor.getInt(isStartColumn) == 1){
							int idPoi = cursor.getInt(idColumn8);
							if(idPoi >= 0){
								geoPoint = new org.mapsforge.a.a.a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
								break;
							}
						}
					}
				}
				restoreCursorPosition();
			}
		}else{
			final Cursor cursor = getCursor();
			saveCursorPosition();
			cursor.moveToPosition(-1);
			int poiIdInCursor = -1;
			int count = getItemCount();
			for(int rowNumber = 0; rowNumber < count;rowNumber++){
					cursor.moveToPosition(rowNumber);
					poiIdInCursor = cursor.getInt(poiIdColumn);
					if(poiIdInCursor == poiType){
						// take previous positive id referred by the poiType
						poiIdInCursor = -1;
						// Walks backwards one row per pass and stops at the first non-negative _id
						// or at row 0.
						while(rowNumber-1 >= 0 && rowNumber < cursor.getCount()){
							cursor.moveToPosition(--rowNumber);
							poiIdInCursor = cursor.getInt(idColumn8);
							if(poiIdInCursor >= 0){
								break;
							}
						}	
						if(poiIdInCursor >= 0){
							geoPoint = new org.mapsforge.a.a.a_2(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));	
						}
						break;
					}
			}
			restoreCursorPosition();
		}	
		return geoPoint;
	}

	/**
	 * Follows the same rules as findLocationByCategory but returns an _id. If the backward walk
	 * finds no non-negative id, it returns the _id last read at row 0, which is negative. A match
	 * at row 0, or no match at all, gives -1.
	 */
	public final int findPreviousPoiIdByCategory(final int poiType) {
		if(poiType == 0){
			return -1; 
		}else if(poiType == 1){
			return findLastStartPoiId();
		}else{
			final Cursor cursor = getCursor();
			saveCursorPosition();
			cursor.moveToPosition(-1);
			int poiIdInCursor = -1;
			int count = getItemCount();
			int rowNumber = 0;
			for(; rowNumber < count;rowNumber++){
					cursor.moveToPosition(rowNumber);
					if(cursor.getInt(poiIdColumn) == poiType){
						// take previous positive id referred by the poiType
						while(rowNumber-1 >= 0 && rowNumber < cursor.getCount()){
							cursor.moveToPosition(--rowNumber);
							poiIdInCursor = cursor.getInt(idColumn8);
							if(poiIdInCursor >= 0){
								break;
							}
						}	
						break;
					}
			}
		
			restoreCursorPosition();
			return poiIdInCursor;
		}	
	}

	/**
	 * Scans from the end and returns the _id of the last row whose start column is 1, without
	 * checking its sign. Returns -1 for fewer than two rows or when no start row exists.
	 */
	public final int findLastStartPoiId() {
		final Cursor cursor = getCursor();
		int poiId = -1;
		if(cursor.getCount() >= 2){
			saveCursorPosition();
			for(int i = getItemCount()-1; i >=0;i--){
				if(cursor.moveToPosition(i)){
					if(cursor.getInt(isStartColumn) == 1){
						poiId = cursor.getInt(idColumn8);
						break;
					}
				}
			}
			restoreCursorPosition();
		}
		return poiId;
	}


	/**
	 * savedPosition is a single slot, so save and restore pairs must not nest.
	 */
	private void saveCursorPosition(){
		savedPosition = getCursor().getPosition();
	}

	private void restoreCursorPosition(){
		// A saved position of -1, or one past the current item count, is not restored; the cursor
		// then stays where the scan left it.
		if(savedPosition >= 0 && savedPosition < getItemCount()){
			getCursor().moveToPosition(savedPosition);
		}
	}
}
