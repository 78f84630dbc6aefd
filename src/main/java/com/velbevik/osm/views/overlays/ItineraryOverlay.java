/*
 * Displays the attractions of one category, loading them off the UI thread and drawing each marker
 * as a bitmap rendered from a layout. reload starts an AsyncTask that asks the dao for attractions
 * in a stored bounding box (offline mode) or in t().a(). The task stores them in the primary
 * overlay and, on success, calls y().k() on the UI thread. Icons are built lazily and cached by
 * marker type. Tapping a marker opens a big-marker balloon, and tapping a point balloon sends the
 * location to the listener's onSelect.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlay.TextOverlay;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItineraryOverlay extends SimpleMarkerMapView {

	/**
	 * Icons for TextMarkerItem keyed by marker type; every type gets the same generic itinerary
	 * drawable, rendered once per type.
	 */
	final SparseArray<Drawable> defaultIcons;
	AsyncTask<Void, Void, Boolean> loadTask2;
	/**
	 * Passed unchanged to dao.loadAttractionsInArea on each load.
	 */
	ArrayList<Integer> ids;
	private final String label;
	/**
	 * A negative category skips the dao query, so a load sets an empty list.
	 */
	int category;

	/**
	 * Icons for createMarker keyed by marker type; d() sets it to null, and the null check in d()
	 * lets a second call pass.
	 */
	SparseArray<Drawable> iconCache = new SparseArray<Drawable>();

	public ItineraryOverlay(final Context context, final AttractionDao dao2, final int cat,
			final ArrayList<Integer> ids2, final String label) {
		super(context, dao2);
		defaultIcons = new SparseArray<Drawable>();
		this.ids = ids2;
		category = cat;
		this.label = label;
	}

	@Override
	public final void d() {
		super.d();
		settings = null;
		defaultIcons.clear();
		if (iconCache != null) {
			iconCache.clear();
		}
		iconCache = null;
	}

	@Override
	public final IconMarkerItem createMarker(final OsmLocation loc) {
		return new IconMarkerItem(ItineraryOverlay.this, loc) {
			@Override
			public final Drawable getDrawable(final OsmLocation poi) {
				final int marker_type = poi.markerType;
				final String name = poi.iconName;
				Drawable d = null;
				// A marker type of zero or less, or H() being true, yields a null drawable and
				// caches nothing.
				if (marker_type > 0 && !H()) {
					d = iconCache.get(marker_type);
					if (d == null) {
						// Type 900002 gets "!" as its text; 900000 and every other positive type
						// use iconName.
						if (marker_type == 900000 || marker_type == 900002) {
							d = createMarkerDrawable(marker_type == 900002 ? "!" : name, getContext());
						} else {
							d = createMarkerDrawable(name, getContext());
						}
						// Keyed by type only, so the first name rendered for a type is reused for
						// every later point of that type.
						iconCache.put(marker_type, d);
					}
				}
				return d;

			}

			@Override
			public boolean onTap() {
				if (listener != null && item != null) {
					listener.onShowBalloon(this, item, new BalloonOverlayItem(item) {

						@Override
						public boolean onTap() {
							// Tapping the big balloon clears the selection instead of opening
							// anything.
							clearSelection();
							return true;
						}

						@Override
						public Drawable getDrawable(org.mapsforge.a.a.a_2 poi) {
							final OsmLocation loc = (OsmLocation) poi;
							return OverlayViews.createBigMarkerDrawable(loc.color, loc.iconName, getContext());
						}

					});
				}
				return true;
			}

		};
	}

	@Override
	protected final org.mapsforge.android.maps.c.f createItem(final OsmLocation loc) {
		return new TextMarkerItem(ItineraryOverlay.this, loc) {

			@Override
			public final Drawable getDrawable(final org.mapsforge.a.a.a_2 point) {
				final OsmLocation loc = (OsmLocation) point;
				Drawable d = defaultIcons.get(loc.markerType);
				if (d == null) {
					d = OverlayViews.createItineraryMarkerDrawable(getContext());
					defaultIcons.put(loc.markerType, d);
				}
				return d;
			}
		};
	}

	@Override
	public final void reload(final boolean zoom, final boolean selectFocus) {

		// A task still running is cancelled, so its onPostExecute sees isCancelled and skips the
		// refresh; only the newest task stays referenced.
		if (loadTask2 != null) {
			loadTask2.cancel(true);
			loadTask2 = null;
		}

		loadTask2 = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(final Void... arg0) {
				final boolean ret = loadAttractions();
				return ret;
			}

			@Override
			protected void onPostExecute(final Boolean t) {
				// The refresh runs only when loading returned true, this task was not cancelled
				// and H() is false.
				if (t && !isCancelled() && !H()) {
					if (primaryOverlay != null) {
						y().k();
					}
				}
			}

			private Boolean loadAttractions() {
				boolean ret = false;
				try {
					final List<org.mapsforge.android.maps.c.f> items = Collections
							.synchronizedList(new ArrayList<org.mapsforge.android.maps.c.f>());
					if (category >= 0) {
						final int zoom = t().b();
						// Example: if G() returns 18, poiZoom is 13, so a zoom of 12 sets showAll
						// and a zoom of 13 or more clears it.
						final int poiZoom = G() - 5;
						final boolean showAll = zoom < poiZoom;
						// Offline mode queries the dao's own bounding box instead of the area from
						// t().a().
						if (PreferencesHelper.getInstance(getContext().getApplicationContext()).offlineMode) {
							final GeoBounds bounds = dao.selectBoundingBox(true, true, true, false);
							dao.loadAttractionsInArea(bounds, category, items, ids,
									ItineraryOverlay.this, showAll);
						} else {
							dao.loadAttractionsInArea(t().a(), category, items, ids,
									ItineraryOverlay.this, showAll);
						}
					}
					if (primaryOverlay != null && !H()) {
						primaryOverlay.setItems(items);
					}
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
				return ret;
			}
		}.execute();
	}

	@Override
	public final void refreshFavorites() {

	}

	@Override
	protected final BalloonOverlayItem<OsmLocation> createPoiItem(final OsmLocation poi) {
		return new BalloonOverlayItem(poi) {

			@Override
			public boolean onTap() {
				if (listener != null && item != null) {
					listener.onSelect((OsmLocation) item);
				}
				return true;
			}

			@Override
			public Drawable getDrawable(final org.mapsforge.a.a.a_2 point) {
				final OsmLocation poi = (OsmLocation) point;
				// The picture file name is fetched from the dao and written onto the point each
				// time the balloon drawable is requested.
				poi.pictureName = dao.getPictureFileName(poi.poiId);
				// Type 900000 gets the standard balloon; every other type gets the item balloon.
				if (poi.markerType == 900000) {
					return OverlayViews.createStandardBalloonDrawable(poi, B(),
							getContext());
				}
				return OverlayViews.createItemBalloonDrawable(poi, B(), getContext());
			}

		};
	}

	@Override
	public final void updateLocation(final Location location, final String label, final int id,
			final int color, final String name, final boolean animate) {
		// Overlays are reset first so only the new label and marker show; the map recenters only
		// when the location is non-null.
		resetOverlays(false);
		TextOverlay textOverlay = showText(label);
		Drawable icon = getMarkerDrawable(id, color, name);
		textOverlay.updateLocation(location, icon, animate, false);
		if (location != null) {
			t().a(location.getLatitude(), location.getLongitude());
		}
	}

	/**
	 * Renders the small itinerary layout with the given text and theme colors into a bitmap. It is
	 * static, so callers need only a Context. Each call inflates and renders a new view, which is
	 * why getDrawable caches the result.
	 */
	public static Drawable createMarkerDrawable(final String text, final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.marker_itinerary_layout, null);
		MarkerItineraryVector vector = (MarkerItineraryVector) view.findViewById(R.id.markerVector1);
		vector.setColor(AppUtils.getColor(context, R.color.map_unselected_color));
		vector.setItineraryColor(ThemeUtils.getItineraryColor(context));
		vector.setText(text);
		view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
				View.MeasureSpec.getSize(view.getMeasuredHeight()));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// A copy of the drawing cache, so it stays valid after the cache is switched off.
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		BitmapDrawable icon = new BitmapDrawable(context.getResources(), bm);
		view.setDrawingCacheEnabled(false);

		return org.mapsforge.android.maps.c.c.a(icon);
	}

}
