/*
 * Shows the journal markers of one selected day. setSelectedId stores the id and reloads, and
 * reload clears the primary overlay so that JournalDao.getMarkersForDay can refill it. Tapping a
 * marker opens a balloon, with a thumbnail loaded from the journal for marker type 900002. Tapping
 * that balloon sends the location to the listener's onSelect.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays2.OverlayViews;

import java.util.List;

import android.graphics.drawable.Drawable;

public class RecordOverlay extends AbstractMarkerMapView {

	final JournalDao dataSource;

	/**
	 * Day id given to getMarkersForDay; it stays 0 until setSelectedId is called.
	 */
	private long selectedId;

	public RecordOverlay(Context context, AttractionDao dao2,
			JournalDao dataSource) {
		super(context, dao2);
		this.dataSource = dataSource;
	}

	@Override
	protected org.mapsforge.android.maps.c.f createItem(OsmLocation loc) {
		return null;
	}

	public void setSelectedId(final long selectedId) {
		this.selectedId = selectedId;
		// selectFocus is true here, so y().k() runs after the markers are refilled.
		reload(false, true);
	}

	@Override
	public IconMarkerItem createMarker(final OsmLocation loc) {
		return new IconMarkerItem(RecordOverlay.this, loc) {

			@Override
			public boolean onTap() {
				if (listener != null && item != null) {
					// photo record: show its thumbnail in the balloon
					if (item.markerType == 900002) {
						// The thumbnail is loaded synchronously on each tap and is not cached.
						final Bitmap bitmap = dataSource
								.loadThumbnail(item.pictureName);
						listener.onShowBalloon(this, item,
								createRouteImageItem(item, bitmap));
					} else {
						listener.onShowBalloon(this, item, createRouteItem(item));
					}
				}
				return true;
			}
		};
	}

	@Override
	protected BalloonOverlayItem<OsmLocation> createRouteItem(
			final OsmLocation poi) {
		return new BalloonOverlayItem(poi) {

			@Override
			public Drawable getDrawable(org.mapsforge.a.a.a_2 point) {
				return OverlayViews.createItemBalloonDrawable((OsmLocation) point,
						B(), getContext());
			}

			@Override
			public boolean onTap() {
				if (listener != null && item != null) {
					listener.onSelect((OsmLocation) item);
				}
				return true;
			}

		};
	}

	@Override
	public void reload(boolean zoom, boolean selectFocus) {
		final List items = primaryOverlay.getItems();
		// Clearing first keeps the markers of a previously selected day out of the new set.
		items.clear();
		t().a();
		getResources();
		dataSource.getMarkersForDay(selectedId, items, RecordOverlay.this);
		if (selectFocus) {
			y().k();
		}
	}

}
