/*
 * Journal map screen built on a RecordOverlay, which gets the data provider and journal DAO. It
 * shows counts of places and pictures for a selected day in a top banner. It overrides
 * BaseMapFragment's hooks: bindViews grabs the two count views and shows the banner, and
 * notifyHost reads a stored timestamp and calls showDate. showDate fills the counts from the model
 * and marks that timestamp as selected on the overlay. The hosting activity must implement
 * JournalFragmentListener, because refreshBanner casts it to that type when the views are bound
 * and on every resume.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.osm.views.overlays.RecordOverlay;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fragment.JournalFragmentListener;

import java.util.Date;

public final class OsmMapFragment2 extends BaseMapFragment implements MarkerCallback {
	private TextView placeCountView;
	private TextView pictureCountView;
	String language;

	
	@Override
	public final MapControl createMap(View parentView) {
		return new RecordOverlay(getAppContext(), getDataProvider(), getJournalDao());
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Drops the references to the count views once the fragment is destroyed.
		placeCountView = null;
		pictureCountView = null;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected final void initPreferences() {
	}

	@Override
	protected final void bindViews(final View view) {
		view.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
		placeCountView = (TextView) view.findViewById(R.id.numberOfPlaceTV);
		pictureCountView = (TextView) view.findViewById(R.id.numberOfPictureTV);
		// swallows clicks on the root view
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
			}
		});

		// The top journal banner is part of the shared map_view layout and is made visible only on
		// this screen.
		view.findViewById(R.id.topBannerJounralLL).setVisibility(View.VISIBLE);
		refreshBanner();
	}

	@Override
	protected final boolean prepareArguments() {
		getDataProvider();
		// Stores the app locale's language after AppPreferences normalizes it.
		language = AppPreferences.normalizeLanguage(AppPreferences
				.getLocale(getAppContext()).getLanguage());
		return true;
	}

	@Override
	protected final void onMapAttached() {
		super.onMapAttached();
		if (mapControl != null) {
			final RecordOverlay oos = (RecordOverlay) mapControl;
			oos.loadMapFile();
		}
	}

	@Override
	protected final void setupMap() {
		((LinearLayout) getView().findViewById(R.id.mapContentView))
				.addView((View) mapControl);
		((RecordOverlay) mapControl).setZoomControls(
				getView().findViewById(R.id.zoomPlusIB),
				getView().findViewById(R.id.zoomMinusIB));
		((RecordOverlay) mapControl).setListener(this);
	}

	@Override
	protected final void updateCamera() {
		ViewUtils.bindMap((AbstractMarkerMapView)mapControl, getClass(), getPrefKey(), settings);
	}

	@Override
	protected final void notifyHost() {
		// The stored timestamp is read under the key "KY_T_J_D". When nothing is stored, it falls
		// back to the current time, so the banner starts on today.
		final long datetime = settings.getLongPref(
				"KY_T_J_D",
				System.currentTimeMillis());
		showDate(new Date(datetime));
	}

	@Override
	public final void onResume() {
		// Refreshes the banner each time the fragment resumes, not only when its views are first
		// bound.
		refreshBanner();
		super.onResume();
	}

	@Override
	public final boolean isCancelled() {
		// Reports cancelled when there is no map or the overlay has no current location yet.
		return mapControl == null
				|| ((RecordOverlay) mapControl).getMyLocation() == null;
	}

	@Override
	protected final MapTask createTask(final GeoBounds bounds,
			final boolean waypointsOnly, final boolean centerOnMyLocation,
			final boolean withDescriptions, final boolean check) {
		final OsmMapFragment2 me = this;
		return new MapTask(me, bounds, waypointsOnly, centerOnMyLocation) {
			@Override
			protected Object doInBackground(final Object[] params) {
				// The task's background step returns null, so it loads nothing.
				return null;
			}
		};
	}

	@Override
	public final void onProgressUpdate(final float target) {
		((RecordOverlay) mapControl).setLocationBearing(Math.round(target));
	}

	@Override
	public final void showLocation(final Location location, final String title,
			final int radius, final int markerId, final String wikipediaLink,
			final boolean popup, final int icon, final boolean noTouch) {
	}

	public final void showDate(final Date date) {
		if (date == null) {
			return;
		}
		// countsFor returns a pair in which index 0 is the place count and index 1 is the picture
		// count. Each is shown as plain decimal text.
		final int[] pair = getModel().countsFor(date.getTime());
		placeCountView.setText(pair[0] + "");
		pictureCountView.setText(pair[1] + "");
		if (mapControl != null) {
			final RecordOverlay rOverlay = (RecordOverlay) mapControl;
			// The same millisecond timestamp becomes the overlay's selected id, which ties the map
			// selection to the day shown in the banner.
			rOverlay.setSelectedId(date.getTime());
		}
	}

	private void refreshBanner() {
		((JournalFragmentListener) getActivity()).onJournalChanged();
	}

	@Override
	public final void onSelect(OsmLocation osmLocation) {
	}

	@Override
	public final void onShowBalloon(org.mapsforge.android.maps.c.f overlay,
			OsmLocation location, final BalloonOverlayItem item) {
		final RecordOverlay oo = (RecordOverlay) mapControl;
		// Passes the balloon item to the overlay as its route item listener.
		oo.setRouteItemListener(item);
	}

	@Override
	public final void onClear() {
		((RecordOverlay) mapControl).clearSelection();
	}

	@Override
	public final void onProgress(float progress) {
		((RecordOverlay) mapControl).setLocationBearing(Math.round(progress));
	}

}
