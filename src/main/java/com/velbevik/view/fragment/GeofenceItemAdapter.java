/*
 * Feeds the geofence settings RecyclerView from a shared list of GeofenceItem rows and turns each
 * row into one of three layouts by its flags. getItemViewType maps title rows to 20, the radius
 * row to 40 and every other non-null row to 30, and onCreateViewHolder switches on those codes.
 * The radius row is fully wired when it is created: its SeekBar reads the stored radius, relabels
 * itself as it moves and writes the value back when the drag ends. Only ordinary rows go through
 * GeofenceItemViewHolder.bind, and the sticky-header callbacks give title rows header id 0.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.listener.ItemsListener;

import java.util.ArrayList;

final class GeofenceItemAdapter extends RecyclerView.Adapter implements ItemsListener {

	/**
	 * Supplies the Activity and strings, and is handed to each GeofenceItemViewHolder.
	 */
	final GeofenceSettingsDialog		fragment;
	/**
	 * Kept by reference, so changes the caller makes to the list show up here; a null list counts
	 * as empty.
	 */
	private final ArrayList<GeofenceItem>		items;

	GeofenceItemAdapter(GeofenceSettingsDialog fragment,	ArrayList<GeofenceItem> items){
		super();
		this.fragment		= fragment;
		this.items	 = items;
	}


	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Used only for ordinary rows, taken from the fragment's Activity rather than from the
		// parent view.
		final LayoutInflater	inflater	= (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RecyclerView.ViewHolder			holder;

		switch (viewType) {
		case 40:
			final View view = LayoutInflater.from(parent.getContext())
			      .inflate(R.layout.trip_genius_items_with_margin, parent, false);
			  view.setBackgroundColor(Color.WHITE);
final SeekBar sb				= (SeekBar)view.findViewById(R.id.itemSB);
			final TextView label		= (TextView)view.findViewById(R.id.itemName);
			
			// The stored float is truncated for the SeekBar, so the 500.0F default becomes
			// progress 500; the label divides by 1000.0, so 500 is formatted as 0.5.
			final int current			= (int)((AbstractMtripActivity)fragment.getActivity()).getAppSettings().getFloatPref("GEOFENCE_RADIUS_KEY",	500.0F);
			final boolean usesMetric	= AppPreferences.usesMetricDistance(fragment.getActivity().getApplicationContext());
			
			label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " +GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), current / 1000.0, usesMetric));
			// Caps the slider at 30000, which the label formats as 30.0 after the division by
			// 1000.
			sb.setMax(30000);
			sb.setProgress(current);
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The label follows every progress change, but the preference is not touched
					// until the drag ends.
					label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " + GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), sb.getProgress() / 1000.0, usesMetric));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// Writes the radius only when the touch ends, so one drag causes one
					// preference write.
					AppPreferences.getInstance(fragment.getActivity().getApplicationContext()).setFloatPref("GEOFENCE_RADIUS_KEY",	sb.getProgress());
					label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " +GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), sb.getProgress() / 1000.0, usesMetric));
				}} );


			// A plain anonymous holder is enough because this row is never bound again.
			holder	=  new RecyclerView.ViewHolder(view) {};

			break;

		// Title rows are static text and nothing is bound into them.
		case 20:
			holder	=  new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.geofence_notification_settings_title, parent, false)){
			};
			break;

		// Handles type 30 and also -1, which getItemViewType returns for a missing row.
		default:
			holder	=  new GeofenceItemViewHolder(this, inflater.inflate(R.layout.geofence_notification_settings_item, parent, false));
		}

		return holder;
	}


	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Title, radius and null rows are skipped because their views are complete at creation;
		// only ordinary rows reach the cast, and the default branch above created them as
		// GeofenceItemViewHolder.
		final GeofenceItem item	= getItemAt(position);
		if(!(item == null || item.isRadiusItem  || item.isTitleItem)){
			((GeofenceItemViewHolder)holder).bind(item);
		}
	}


	@Override
	public final int getItemViewType(int i) {

		final GeofenceItem item	= getItemAt(i);

		// The title flag is tested before the radius flag, so a row with both set is shown as a
		// title.
		if(item == null){
			return -1;
		} else if(item.isTitleItem ) {
			return 20;
		} else if(item.isRadiusItem ) {
			return 40;
		} else {

			return 30;
		}
	}


	@Override
	public final long getItemId(int i) {
		final GeofenceItem item	= getItemAt(i);

		// A missing row gets the same -1 as a row whose tripId was never set.
		return item != null ? item.tripId	: -1l;
	}


	@Override
	public final int getItemCount() {
		return items != null ? items.size() : 0;
	}

	final GeofenceItem getItemAt(int position) {

		// Negative or out-of-range positions and a null list yield null instead of an exception,
		// and every caller here checks for null.
		return position < 0 || items == null || (position >= items.size()) ? null : 
			items.get(position) ;

	}


	@Override
	public final long getHeaderId(int i) {
		final GeofenceItem item	= getItemAt(i);
		// All title rows share header id 0; every other row gets the fixed id -155.
		return item != null && item.isTitleItem ?	0l 	: -155l;
	}

	@Override
	public final int getHeaderPosition(int position) {

		// Header positions are the adapter positions unchanged.
		return position;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {

		// Uses the same title layout as view type 20; onBindHeaderViewHolder leaves it as
		// inflated.
		return new RecyclerView.ViewHolder(LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.geofence_notification_settings_title, viewGroup, false)){

		};
	}


	@Override
	public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

	}


	@Override
	public final boolean isHeader(int i) {
		return getItemViewType(i)	== 0;
	}


	@Override
	public final boolean hasStickyHeaders() {
		return true;
	}


	@Override
	public final int getColumnCount() {
		return 1;
	}


	@Override
	public final int getItemPosition(int position) {

		// Item positions are the adapter positions unchanged.
		return position;
	}

	@Override
	public final long getStickyHeaderId(int i) {



		final GeofenceItem item	= getItemAt(i);

		// Same rule as getHeaderId: 0 for title rows, -155 otherwise.
		return item != null && item.isTitleItem ?	0l 	: -155l;
	}


}
