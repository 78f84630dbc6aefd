/*
 * Binds one nearby-POI row by reading the current cursor row through the adapter's column indexes
 * and setting text, icons and visibility on views found once in the constructor. Holders are
 * reused, so bind sets each view's visibility on every call and records the POI id that the click
 * handler and the background open-hours check both rely on. When the fragment's compass is active,
 * the title starts grey and a background task asks the fragment whether the POI is open at its
 * creation time. The task recolours the title only if the holder still shows that POI.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;

final class NearbyPoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public RatingTextView ratingView;
	public PriceIconTextView priceView;
	public int poiId;
	public final TextView distanceView;
	public final TextView addressView;
	public final TextView titleView;
	public final TextView visitedView;
	public double latitude;
	public double longitude;
	public TextView useInTripView;
	public final PositionImageView photoView;
	protected int position;
	CompassView compassView;
	public final ViewGroup thumbContainer;
	public TextView cityAreaView;
    final NearbyPoiAdapter adapter;
    public TextView favoriteView;

    public NearbyPoiViewHolder(NearbyPoiAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		// The holder is stored as the view's tag so code holding only the row view can reach it.
		view.setTag(this);
		this.cityAreaView = ((TextView) view.findViewById(R.id.cityAreaTV));

        distanceView = (TextView) view.findViewById(R.id.poiDistanceTV);
        titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        ratingView = ((RatingTextView) view.findViewById(R.id.poiRatingBarRB));
        addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        priceView = ((PriceIconTextView) view.findViewById(R.id.priceRangeIV));
        thumbContainer = ((ViewGroup) view.findViewById(R.id.poiThumbRL));
        favoriteView = ((TextView) view.findViewById(R.id.favoriteIV));
        useInTripView = ((TextView) view.findViewById(R.id.useInTripIV));
        photoView = ((PositionImageView) view.findViewById(R.id.photoIV));
        photoView.setVisibility(View.VISIBLE);
        visitedView = ((TextView) view.findViewById(R.id.checkVisiteIV));
        this.compassView = ((CompassView) view.findViewById(R.id.compassCV));
        // The compass stays hidden until bind finds a usable position with the compass enabled.
        this.compassView.setVisibility( View.INVISIBLE);
        view.setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		// poiId and position are the values recorded by the last bind call.
		this.adapter.fragment.onHeaderChanged(poiId, this.position);
	}

	public final void bind(Cursor cursor) {
		Tracker2 tracker =  new Tracker2();

		int id = cursor.getInt(this.adapter.idIndex);
		this.photoView.text = adapter.fragment.title;
		poiId = id;
		// The cursor's row position is kept so a click reports where this row sits in the cursor.
		this.position = cursor.getPosition();
		distanceView.setVisibility(0);
		String title = cursor.getString(this.adapter.nameIndex);
		// A row counts as visited only when its visit flag is 1 and the visit belongs to the
		// fragment's current trip; a visit stored for trip 3 while trip 5 is current leaves the
		// tick hidden.
		boolean visited =
				(cursor.getInt(this.adapter.visitedIndex) ==1)
						&& this.adapter.fragment.currentTripId == cursor.getInt(this.adapter.tripIndex);
		if(adapter.fragment.showPictures) {
			thumbContainer.setVisibility(View.VISIBLE);

			adapter.fragment.loadImage(photoView, cursor
					.getString(this.adapter.pictureIndex), cursor
					.getInt(this.adapter.pictureIdMtripIndex));

		}
		else{
			thumbContainer.setVisibility(View.GONE);

		}

		visitedView.setVisibility(visited?0:View.INVISIBLE);

		titleView.setText(title);
		if (this.adapter.fragment.isCompassActive()) {
			// Grey is the starting colour, and the task below may switch it to the main colour
			// once the open check finishes.
			titleView.setTextColor(this.adapter.fragment.lightGreyColor);
			new AsyncTask() {
				protected final Object doInBackground(Object[] params) {
					PoiColorResult poiColorResult = null;
					Integer[] ids = (Integer[]) params;
					// A stopped fragment yields null, and onPostExecute then leaves the title
					// grey.
					if (!NearbyPoiViewHolder.this.adapter.fragment.isStopped()) {
						PoiColorResult candidate = new PoiColorResult(NearbyPoiViewHolder.this);
						Integer integer = ids[0];
						if (integer != null) {
							candidate.poiId = integer;
							candidate.highlighted = NearbyPoiViewHolder.this.adapter.fragment
									.isOpenAt(NearbyPoiViewHolder.this.adapter.fragment.createdAt,
											NearbyPoiViewHolder.this.adapter.fragment.getDao(),
											integer.intValue());
							poiColorResult = candidate;
						}
					}
					return poiColorResult;
				}

				@Override
				protected final void onPostExecute(Object result) {
					PoiColorResult poi = (PoiColorResult) result;
					super.onPostExecute(poi);
					if (!NearbyPoiViewHolder.this.adapter.fragment.isStopped()) {
						// The id check matters because a recycled holder may be rebound to another
						// POI before the task ends; a result for POI 12 is dropped if the holder
						// now shows POI 40.
						if ((poi != null) && (poi.highlighted) &&
								(poi.poiId == NearbyPoiViewHolder.this.poiId)) {
							titleView.setTextColor(NearbyPoiViewHolder.this.adapter.fragment.mainColor);
						}
					}
				}

				@Override
				protected final void onPreExecute() {
					super.onPreExecute();
				}
			}.execute(new Integer[]{ Integer.valueOf(id)});
		}
		// Ratings follow the same showPictures flag as thumbnails, and when it is off the rating
		// is hidden but still takes space.
		if (this.adapter.fragment.showPictures) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(this.adapter.ratingIndex), true);
		}
		else
			ratingView.setVisibility(View.INVISIBLE);
		if (cursor.getFloat(this.adapter.favoriteIndex) == 1.0F) {
			favoriteView.setVisibility(View.VISIBLE);
		}else{
			favoriteView.setVisibility(View.INVISIBLE);
		}
		useInTripView
				.setVisibility(cursor.getInt(this.adapter.usedInTripIndex) == 1 ? View.VISIBLE
						: View.INVISIBLE);
		addressView.setText(cursor.getString(this.adapter.categoryIndex));
		ViewUtils.bindCityArea(cityAreaView, adapter.distanceEnabled, cursor,adapter.municipalityIndex, adapter.cityAreaIndex);

		this.latitude = cursor.getDouble(this.adapter.latitudeIndex);
		this.longitude = cursor.getDouble(this.adapter.longitudeIndex);
		// A -1 index means the cursor has no distance column, so the text is cleared rather than
		// keeping a recycled row's value.
		if (this.adapter.distanceIndex != -1) {
			String distanceText =
					GeoUtils.formatDistance(this.adapter.fragment.getActivity().getApplicationContext(),GeoUtils.convertDistance(cursor.getDouble(this.adapter.distanceIndex)), this.adapter.fragment.isCompact);
			distanceView.setText(distanceText);
		}
		else {
			distanceView.setText("");
		}
		// A coordinate of exactly 0.0 on either axis counts as no location, so the compass stays
		// hidden for that row.
		if ((((StickyListFragment) this.adapter.fragment).compassEnabled) && (this.latitude != 0.0D) && (this.longitude != 0.0D) && (this.adapter.fragment.isVisible())) {
			compassView.setCompassRotation(((AbstractCompassActivity) adapter.fragment.getActivity()).getDistanceTo(NearbyPoiViewHolder.this.latitude, NearbyPoiViewHolder.this.longitude));

			compassView.setVisibility(View.VISIBLE);
		}
		else{
			compassView.setVisibility(View.INVISIBLE);

		}
		int priceRange = cursor.getInt(this.adapter.priceRangeIndex);
		// Price levels of zero or below hide the price icon.
		if (priceRange > 0) {
			priceView.setPriceLevel(priceRange, false);
			priceView.setVisibility(View.VISIBLE);
		}
		else {
			priceView.setVisibility(View.INVISIBLE);
		}

	}
}
