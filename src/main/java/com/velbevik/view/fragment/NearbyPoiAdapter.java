/*
 * Feeds nearby points of interest from a database cursor into a StickyListFragment's RecyclerView.
 * Each cursor that is swapped in has its columns looked up by name into package-visible index
 * fields. NearbyPoiViewHolder reads those fields while binding rows, and the fragment supplies the
 * flags, colours and context.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;

final class NearbyPoiAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	int idIndex;
	int nameIndex;
	int distanceIndex;
	int pictureIndex;
	int ratingIndex;
	int categoryIndex;
	int latitudeIndex;
	int longitudeIndex;
	int priceRangeIndex;
	int municipalityIndex;
	int usedInTripIndex;
	private int hasYelpIndex;
	int cityAreaIndex;
	int favoriteIndex;
	int visitedIndex;
	int tripIndex;
	int pictureIdMtripIndex;
	final StickyListFragment fragment;
	boolean distanceEnabled;

	public NearbyPoiAdapter(StickyListFragment fragment) {
		super(null, 1);
		this.fragment = fragment;
		// With a null cursor every index stays 0 until swapCursor receives a real cursor.
		bindColumnIndexes((Cursor) null);
		this.distanceEnabled = PreferencesHelper.getInstance(fragment.getActivity().getApplicationContext()).showDistance;

	}

	/**
	 * getColumnIndex gives -1 for a column the cursor lacks, and the holder checks for -1 only on
	 * the distance index.
	 */
	private void bindColumnIndexes(Cursor cursor) {
		if(cursor!=null) {
			this.idIndex = cursor.getColumnIndex("_id");
			this.municipalityIndex = (cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
			this.pictureIndex = (cursor.getColumnIndex("ZA_ZPICTURE"));
			this.nameIndex = (cursor.getColumnIndex("ZA_ZNAME"));
			this.ratingIndex = (cursor.getColumnIndex("ZA_ZRATING"));
			this.categoryIndex = (cursor.getColumnIndex("ZCATEGORY_ZNAME"));
			this.distanceIndex = (cursor.getColumnIndex("ZA_ZDISTANCE"));
			this.latitudeIndex = (cursor.getColumnIndex("ZA_ZLATITUDE"));
			this.longitudeIndex = (cursor.getColumnIndex("ZA_ZLONGITUDE"));
			this.priceRangeIndex = (cursor.getColumnIndex("ZA_ZPRICERANGE"));
			this.usedInTripIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
			this.cityAreaIndex = (cursor.getColumnIndex("ZCITYAREA_ZNAME"));
			this.favoriteIndex = (cursor.getColumnIndex("ZA_ZFAVORITE"));
			this.visitedIndex = (cursor.getColumnIndex("ZPOIVISIT_ZVISITED"));
			this.tripIndex = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			this.pictureIdMtripIndex = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			this.hasYelpIndex = cursor.getColumnIndex("ZA_HAS_YELP");
		}

	}

	@Override
	protected long getIdFromCursor(Cursor cursor) {
		return 0L;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().getApplicationContext().getSystemService("layout_inflater");
		// attachToRoot is false because RecyclerView attaches rows itself, and passing parent
		// still lets the row's layout params resolve.
		View view = inflater.inflate(R.layout.guide_near_by_activity_row, parent, false);

		return new NearbyPoiViewHolder(this, view);
	}


	@Override
	public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		Tracker2 tracker =  new Tracker2();
		// Binding reads the row through getItem rather than through the cursor argument.
		Cursor item = (Cursor)this.getItem(position);

		((NearbyPoiViewHolder) holder).bind(item);

	}


	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
		return null;
	}

	public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemViewType(int position) {
		return 1001;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indexes are rebound before the base swap so rows bound afterwards read the new columns,
		// and loaded is set even for a null cursor.
		bindColumnIndexes(cursor);
		this.fragment.loaded = true;
		return super.swapCursor(cursor);
	}

}
