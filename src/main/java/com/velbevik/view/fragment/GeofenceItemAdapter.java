package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.bz;
import android.support.v7.widget.cw;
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

final class GeofenceItemAdapter extends bz implements ItemsListener {

	final GeofenceSettingsDialog		fragment;
	private final ArrayList<GeofenceItem>		items;

	GeofenceItemAdapter(GeofenceSettingsDialog fragment,	ArrayList<GeofenceItem> items){
		super();
		this.fragment		= fragment;
		this.items	 = items;
	}


	@Override
	public final cw a(ViewGroup parent, int viewType) {

		final LayoutInflater	inflater	= (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cw			holder;

		switch (viewType) {
		case 40:
			final View view = LayoutInflater.from(parent.getContext())
			      .inflate(R.layout.trip_genius_items_with_margin, parent, false);
			  view.setBackgroundColor(Color.WHITE);
final SeekBar sb				= (SeekBar)view.findViewById(R.id.itemSB);
			final TextView label		= (TextView)view.findViewById(R.id.itemName);
			
			final int current			= (int)((AbstractMtripActivity)fragment.getActivity()).getAppSettings().getFloatPref("GEOFENCE_RADIUS_KEY",	500.0F);
			final boolean usesMetric	= AppPreferences.usesMetricDistance(fragment.getActivity().getApplicationContext());
			
			label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " +GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), current, usesMetric));
			sb.setMax(30000);
			sb.setProgress(current);
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " + GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), sb.getProgress(), usesMetric));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					AppPreferences.getInstance(fragment.getActivity().getApplicationContext()).setFloatPref("GEOFENCE_RADIUS_KEY",	sb.getProgress());
					label.setText(fragment.getString(R.string.Tracking_Radius)+ ": " +GeoUtils.formatDistance(fragment.getActivity().getApplicationContext(), sb.getProgress(), usesMetric));
				}} );


			holder	=  new cw(view) {};

			break;

		case 20:
			holder	=  new cw(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.geofence_notification_settings_title, parent, false)){
			};
			break;

		default:
			holder	=  new GeofenceItemViewHolder(this, inflater.inflate(R.layout.geofence_notification_settings_item, parent, false));
		}

		return holder;
	}


	@Override
	public final void a(cw holder, int position) {

		final GeofenceItem item	= getItemAt(position);
		if(!(item == null || item.isRadiusItem  || item.isTitleItem)){
			((GeofenceItemViewHolder)holder).bind(item);
		}
	}


	@Override
	public final int b(int i) {

		final GeofenceItem item	= getItemAt(i);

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
	public final long a(int i) {
		final GeofenceItem item	= getItemAt(i);

		return item != null ? item.tripId	: -1l;
	}


	@Override
	public final int a() {
		return items != null ? items.size() : 0;
	}

	final GeofenceItem getItemAt(int position) {

		return position < 0 || items == null || (position >= items.size()) ? null : 
			items.get(position) ;

	}


	@Override
	public final long getHeaderId(int i) {
		final GeofenceItem item	= getItemAt(i);
		return item != null && item.isTitleItem ?	0l 	: -155l;
	}

	@Override
	public final int getHeaderPosition(int position) {

		return position;
	}

	@Override
	public final cw onCreateHeaderViewHolder(ViewGroup viewGroup) {

		return new cw(LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.geofence_notification_settings_title, viewGroup, false)){

		};
	}


	@Override
	public final void onBindHeaderViewHolder(cw viewholder, int position) {

	}


	@Override
	public final boolean isHeader(int i) {
		return b(i)	== 0;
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

		return position;
	}

	@Override
	public final long getStickyHeaderId(int i) {



		final GeofenceItem item	= getItemAt(i);

		return item != null && item.isTitleItem ?	0l 	: -155l;
	}


}
