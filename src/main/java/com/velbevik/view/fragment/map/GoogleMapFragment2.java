/*
 * Shows journal items for one stored date as markers on a Google map and fills in the place and
 * picture counts for that date. notifyMapUpdated reads the date from settings and passes it to
 * showDate, which updates the counters and calls startLoading one second later. loadData turns the
 * model's items into MarkerOptions, building one icon per item type and keeping it in
 * markerIconCache. onLoadStarted clears the map, and onDataLoaded adds the markers and fits the
 * camera around them. The info window adapter reads the marker's comma-joined snippet back by
 * position to pick and fill a balloon layout.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.JournalItem;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.JournalFragmentListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class GoogleMapFragment2 extends GoogleMapFragment {

	private TextView placeCountView;
	private TextView pictureCountView;
	String language;
	private LayoutInflater inflater;
	/**
	 * Holds one icon per item type, so each type's bitmap is built only once; onDestroy clears it
	 * and sets it to null.
	 */
	private SparseArray<BitmapDescriptor> markerIconCache = new SparseArray<BitmapDescriptor>();

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_google;
	}

	@Override
	protected final void onViewInflated(final View view) {
		placeCountView = (TextView) view.findViewById(R.id.numberOfPlaceTV);
		pictureCountView = (TextView) view.findViewById(R.id.numberOfPictureTV);
		// Only tells the host activity that the journal changed, so the activity must implement
		// JournalFragmentListener or the cast throws.
		findMapFragment();
	}

	@Override
	protected final boolean loadItemType() {
		language = AppPreferences.normalizeLanguage(AppPreferences
				.getLocale(getAppContext()).getLanguage());
		return true;
	}

	@Override
	protected final void notifyMapUpdated() {
		// Uses the current time when no date is stored; loadData reads the same key, so the counts
		// and the markers use the same date.
		final long datetime = settings.getLongPref(
				"KY_T_J_D",
				System.currentTimeMillis());
		showDate(new Date(datetime));
	}

	@Override
	public final void onResume() {
		findMapFragment();
		super.onResume();
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	protected final MapTask createLoadTask(final GeoBounds bounds,
			final boolean waypointsOnly, final boolean centerOnMyLocation,
			final boolean withDescriptions, final boolean check) {
		return null;
	}

	@Override
	public final void zoomToLevel(final float target) {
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
		// Index 0 of the returned pair fills the place counter and index 1 fills the picture
		// counter.
		final int[] pair = getModel().countsFor(date.getTime());
		if(placeCountView!=null && pictureCountView!=null){
			placeCountView.setText(pair[0] + "");
			pictureCountView.setText(pair[1] + "");
		}
		// starts loading one second later
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startLoading();
			}
		}, 1000);
	}

	private void findMapFragment() {
		((JournalFragmentListener) getActivity()).onJournalChanged();
	}

	@Override
	protected final Object[] loadData() {
		if (isLoadCancelled()) {
			return null;
		}
		try {
			final ArrayList<MarkerOptions> list = new ArrayList<MarkerOptions>();
			try {
				LatLng position;
				BitmapDescriptor icon;
				Typeface typeFace;
				final long datetime = settings.getLongPref(
									"KY_T_J_D",
									System.currentTimeMillis());
				JournalItem gMarker;
				int onId;
				Bitmap bitmap;
				// The array holds a single list, so this loop body runs once over the markers for
				// the stored date inside the loaded bounding box.
				for (final List<JournalItem> markers: new List[] { getModel().getMarkers(datetime, getDataProvider().loadBoundingBox(false, false)) }) {
					final Iterator<JournalItem> iterator = markers.iterator();
					while (iterator.hasNext()) {
						gMarker = iterator.next();
						onId = gMarker.type;
						position = gMarker.getLatLng();
						// indexOfKey is negative when the type is not cached; because the key is
						// only the type, a later item of the same type reuses the first item's
						// color and icon text.
						final int maxIndex = markerIconCache.indexOfKey(onId);
						if (maxIndex < 0) {
							typeFace = null;
							// Only items of type 900002 draw their icon with the FontUtils
							// typeface; every other type gets a null typeface.
							if (onId == 900002) {
								typeFace = FontUtils.getTypeface(getAppContext());
							}
							bitmap = toBitmap(OverlayViews.createMarkerDrawable(gMarker.color,
									gMarker.iconText, getAppContext(), typeFace));
							icon = BitmapDescriptorFactory.fromBitmap(bitmap);
							markerIconCache.put(onId, icon);
						} else {
							icon = markerIconCache.get(onId);
						}
						// The snippet joins id, the fixed rating "4.0", type, color, icon text,
						// picture path, detail and info with commas; getInfoWindow reads indexes 1
						// to 5 back by position.
						list.add(new MarkerOptions()
								.position(position)
								.icon(icon)
								.snippet(
										gMarker.id + "," + 
												"4.0" + "," + 
												gMarker.type + "," + 
												gMarker.color + "," + 
												gMarker.iconText + "," + 
												gMarker.picturePath + "," + 
												gMarker.detail+ "," + 
												gMarker.info).title(gMarker.title));
					}
				}
			} catch (Exception e) {
				// If building markers fails, the markers built so far are still returned, because
				// this catch lets execution reach the return below.
				AppUtils.logException(e, false);
			}
			// Only index 0 is used by onDataLoaded; index 1 is null.
			return new Object[] { list, null };
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return null;
	}

	@Override
	protected final void onDataLoaded(final Object[] data) {
		if (isLoadCancelled()) {
			return;
		}
		if (data == null) {
			return;
		}
		if (isLoadCancelled()) {
			return;
		}
		if (mapControl == null) {
			return;
		}

		final ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>) data[0];
		MarkerOptions markOptions;
		final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		final Iterator<MarkerOptions> iterator = markers.iterator();
		while (iterator.hasNext()) {
			markOptions = iterator.next();
			markOptions.infoWindowAnchor(0.5f, 1f);
			((GoogleMtripMap) mapControl).addMarker(markOptions);
			// Every added marker's position widens the bounds that the camera is fitted to
			// afterwards.
			boundsBuilder.include(markOptions.getPosition());
		}
		// IllegalStateException is raised both by build() on an empty builder and by
		// newLatLngBounds before the map has been laid out; for example, a date with no markers
		// lands in the catch below.
		try {
			((GoogleMtripMap) mapControl).moveCamera(CameraUpdateFactory
					.newLatLngBounds(boundsBuilder.build(), 100));
		} catch (IllegalStateException e) {
			final Context context = getAppContext();
			// The fallback centers the camera on the data provider's bounds, using bounds.sortKey
			// as the zoom level, and stops if the bounds or their center are null.
			final GeoBounds bounds = getDataProvider().buildBounds(false,
					false, false);
			if (bounds == null) {
				return;
			}
			final org.mapsforge.a.a.a_2 center = bounds.getCenter();
			if (center == null) {
				return;
			}
			((GoogleMtripMap) mapControl).animateCamera(CameraUpdateFactory
					.newLatLngZoom(center.getLatLng(), bounds.sortKey));
			final AppPreferences pref = AppPreferences
					.getInstance(context);
			// Only on this fallback path are the session's secure flag and the reset flag cleared.
			SessionUtils.ensureSession(context);
			final String id = SessionUtils.getSessionId();
			pref.setBoolSecure(id, false);
			AppPreferences.setResetGmap(context, false);
		}
	}

	@Override
	protected final void onLoadStarted() {
		// Removes the markers from the previous load before new ones are added in onDataLoaded.
		if (mapControl != null) {
			((GoogleMtripMap) mapControl).clearMap();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		inflater = null;
		placeCountView = null;
		pictureCountView = null;
		if (markerIconCache != null) {
			markerIconCache.clear();
			markerIconCache = null;
		}
	}
	
	@Override
	public final void onProgress(float progress) {
	}

	@Override
	protected final GoogleMap.InfoWindowAdapter createInfoWindowAdapter(){
		return new GoogleMap.InfoWindowAdapter() {
			// Both balloon views are inflated on first use and then reused for every marker.
			View pictureBalloon;
			View osmBalloon;
			@Override
			public final View getInfoWindow(final Marker arg0) {
				View view = null;
				Integer type;
				try {
					final String[] snippet = arg0.getSnippet().split(",");
					type = Integer.valueOf(snippet[2]);
					// Returning null makes the map call getInfoContents, which also returns null,
					// so the map shows its default info window.
					if (type <= 0) {
						return null;
					} else if (type == 900002) {
						if(pictureBalloon==null){
							pictureBalloon = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_google_picture, null);
						}
						view = pictureBalloon;
						final ImageView iv = (ImageView) view.findViewById(R.id.pictureIV);
						final String path = snippet[5];
						// Below API 16, setBackground is not available, so the older
						// setBackgroundDrawable is used.
						if (Build.VERSION.SDK_INT < 16) {
							iv.setBackgroundDrawable(new BitmapDrawable(getModel()
									.getPictureBitmap(path)));
						} else {
							iv.setBackground(new BitmapDrawable(getResources(), getModel()
									.getPictureBitmap(path)));
						}
					}else{
						if(osmBalloon==null){
							osmBalloon = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
						}
						view = osmBalloon;
						// The color is read back from its decimal integer form in the snippet.
						view.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(snippet[3]));
						final TextView tv = ((TextView) view.findViewById(R.id.iconSubject1ITV));
						tv.setTypeface(FontUtils.kelsonBold(getAppContext()));
						tv.setText(snippet[4]);
						((TextView) view.findViewById(R.id.balloon_item_title)).setText(arg0.getTitle());
						((RatingTextView) view.findViewById(R.id.poiRatingBarRB)).setRating(Float.valueOf(snippet[1]), true);
					}
				} catch (Exception e) {
				}
				return view;
			}

			@Override
			public final View getInfoContents(final Marker arg0) {
				return null;
			}
		};
	}
}
