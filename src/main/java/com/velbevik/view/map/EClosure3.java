/*
 * Rebuilds the map's annotations for the bounds in mapData in two steps: a background pass that
 * decides what changes, then an apply step on the result. collectAnnotations walks the annotations
 * already on the map. It flags the ones to drop with isNew and records the ids of the ones kept.
 * It then adds new annotations from the DAO: city clusters at low zoom, favorite attractions, or
 * attractions of the map subjects, plus the current accommodation. onPostExecute deletes each
 * flagged entry and adds the others. The cancelled flag is checked between stages, and a null
 * result applies nothing.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fragment.map.MapTask;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class EClosure3 extends MapTask
{
    /**
     * Fragment whose map control, DAO, settings and overlayAnnotation every stage reads; its map
     * control is always cast to SKMapSurfaceViewIMap here.
     */
    final BaseMapFragment mapFragment;
    /**
     * When true, the favorite-attraction query runs even if the SHOW_FAVORITE preference is off,
     * as long as clusters are not shown.
     */
    final boolean showAll;

    EClosure3(final BaseMapFragment baseMapFragment, final GeoBounds geoBounds, final boolean b, final boolean b2, final boolean showAll) {
        super(baseMapFragment, geoBounds, b, b2);
        this.mapFragment = baseMapFragment;
        this.showAll = showAll;
    }

    /**
     * Returns one mixed change list: existing annotations to delete (isNew set) and fresh ones to
     * add. It returns null when cancelled or when the fragment is detached before a query. Any
     * exception is logged and the list built so far is returned, so callers may get a partial set.
     */
    private ArrayList<MapAnnotation> collectAnnotations() {
        final ArrayList<MapAnnotation> list = new ArrayList<MapAnnotation>(200);
        try {
            this.mapFragment.settings.refresh();
            final PointOfInterest2 accommodation = this.mapFragment.getDao().loadCurrentAccommodation();
            final List<SKAnnotation> allAnnotations = ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getAllAnnotations();
            final byte zoom = ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getZoom();
            this.mapFragment.isBalloonEnabled();
            // at low zoom levels the single markers are replaced by clusters
            final boolean useClusters = PreferencesHelper.getInstance(this.mapFragment.getContext()).useClustering && zoom < 9;
            // Every existing annotation is dropped when the task centers on load below zoom 16 or
            // when clusters are shown. For example, zoom 12 with centerOnLoad gives true, while
            // zoom 16 never does because clustering needs zoom under 9.
            final boolean replaceAll = (this.centerOnLoad && zoom < 16) || useClusters;
            // ids of the annotations that stay on the map
            String ids = "";
            final Iterator<SKAnnotation> iterator = allAnnotations.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                if (this.cancelled) {
                    return null;
                }
                final SKAnnotation skAnnotation = iterator.next();
                // The accommodation's own annotation is neither flagged for the list nor added to
                // the kept ids. A user-marker instance only gets isNew set without being listed,
                // and a fresh accommodation marker is appended near the end.
                if (accommodation != null && accommodation.poiId == skAnnotation.getUniqueID()) {
                    if (!(skAnnotation instanceof MapAnnotation) || !((MapAnnotation)skAnnotation).isUserMarker) {
                        continue;
                    }
                    ((MapAnnotation)skAnnotation).isNew = true;
                }
                else {
                    final SKCoordinate location = skAnnotation.getLocation();
                    final double latitude = location.getLatitude();
                    final double longitude = location.getLongitude();
                    // Bounds are half-open: south and east are inclusive, north and west
                    // exclusive. A point exactly on the north or west edge therefore counts as
                    // outside and is dropped.
                    final boolean inBounds = latitude < this.mapData.north && latitude >= this.mapData.south && longitude > this.mapData.west && longitude <= this.mapData.east;
                    // annotations flagged here are removed from the map in onPostExecute
                    if (!useClusters && skAnnotation instanceof MapAnnotation && ((MapAnnotation)skAnnotation).isSelected) {
                        ((MapAnnotation)skAnnotation).isNew = true;
                        list.add((MapAnnotation)skAnnotation);
                    }
                    else {
                        // MapAnnotations outside the bounds are flagged for removal, and under
                        // replaceAll every annotation is. Anything else stays on the map and its
                        // id is recorded.
                        if ((!inBounds && skAnnotation instanceof MapAnnotation) || replaceAll) {
                            ((MapAnnotation)skAnnotation).isNew = true;
                            list.add((MapAnnotation)skAnnotation);
                        }
                        else {
                            // Builds a comma-terminated list such as "12,40,"; the trailing comma
                            // is stripped before the favorite query receives it.
                            ids = ids + skAnnotation.getUniqueID() + ",";
                        }
                    }
                }
            }
            String idList = ids;
            // The accommodation id joins the kept ids so the favorite query receives it as well.
            if (accommodation != null) {
                idList = ids + accommodation.poiId + ",";
            }
            if (this.cancelled) {
                return null;
            }
            Cursor cursor;
            // In cluster mode, one annotation per city bounding box stands in for the single
            // markers.
            if (useClusters) {
                cursor = null;
                try {
                    if (this.mapFragment.isDetached()) {
                        return null;
                    }
                    cursor = this.mapFragment.getDao().queryCities();
                    while (cursor != null && cursor.moveToNext() && !this.cancelled) {
                        final int boxId = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_Z_PK"));
                        final double centerLatitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE"));
                        final double centerLongitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE"));
                        this.mapFragment.getContext();
                        // Cluster ids are the negated box key, so box 7 becomes annotation -7,
                        // while the box key itself selects the annotation view and is stored in
                        // type.
                        final MapAnnotation annotation = ViewUtils.createAnnotation(-boxId, centerLatitude, centerLongitude, false, ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getAnnotationView(boxId, cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"))));
                        annotation.type = boxId;
                        // Marking clusters as selected means a later run without clustering takes
                        // the isSelected branch and flags them for removal.
                        annotation.isSelected = true;
                        list.add(annotation);
                    }
                }
                catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            this.mapFragment.isBalloonEnabled();
            // Favorites load when the preference or showAll asks for them and clusters are off; in
            // that case the subject-attraction branch below is skipped entirely.
            if ((this.mapFragment.settings.getBoolPref("SHOW_FAVORITE", false) || this.showAll) && !useClusters) {
                cursor = null;
                try {
                    if (this.mapFragment.isDetached()) {
                        return null;
                    }
                    // Columns are read by position: 0 is the id, 1 latitude, 2 longitude, and 3, 6
                    // and 7 feed the marker view. The query's column order must therefore stay as
                    // it is.
                    cursor = this.mapFragment.getDao().queryFavoriteAttractions(Utils.removeTrailingSeparator(",", idList), this.mapData);
                    while (cursor != null && cursor.moveToNext() && !this.cancelled) {
                        final int poiId = cursor.getInt(0);
                        final double latitude = cursor.getDouble(1);
                        final double longitude = cursor.getDouble(2);
                        this.mapFragment.getContext();
                        list.add(ViewUtils.createAnnotation(poiId, latitude, longitude, false, ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getMarkerView(cursor.getInt(3), AppUtils.parseColor(cursor.getString(6)), cursor.getString(7))));
                    }
                }
                catch (Exception ex2) {
                    AppUtils.logException(ex2, false);
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            else {
                this.mapFragment.isBalloonEnabled();
                // Subject attractions load only when clusters are off, the fragment is attached,
                // the task is not cancelled and no full replace is under way.
                if (!useClusters && !this.mapFragment.isDetached() && !super.cancelled && !replaceAll) {
                    cursor = null;
                    Cursor attractions = null;
                    try {
                        // Subject ids are gathered and that cursor is closed before the attraction
                        // query, so only one cursor is open during the row loop; finally still
                        // closes either one if an exception interrupts.
                        cursor = this.mapFragment.getDao().getMapSubjects();
                        final ArrayList<Integer> subjectIds = new ArrayList<Integer>();
                        while (cursor != null && cursor.moveToNext()) {
                            subjectIds.add(cursor.getInt(cursor.getColumnIndex("ZIDMTRIP")));
                        }
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        attractions = this.mapFragment.getDao().queryAttractionsByIds(this.mapData, subjectIds);
                        while (attractions != null && attractions.moveToNext()) {
                            final int poiId = attractions.getInt(0);
                            // The attraction matching the fragment's overlayAnnotation gets the
                            // big marker view, and every other row gets the normal one. Both pass
                            // centerOnLoad through.
                            if (this.mapFragment.overlayAnnotation != null && poiId == this.mapFragment.overlayAnnotation.getUniqueID()) {
                                final double latitude = attractions.getDouble(1);
                                final double longitude = attractions.getDouble(2);
                                final boolean centerOnLoad = this.centerOnLoad;
                                this.mapFragment.getContext();
                                list.add(ViewUtils.createAnnotation(poiId, latitude, longitude, centerOnLoad, ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getBigMarkerView(attractions.getInt(3), AppUtils.parseColor(attractions.getString(5)), attractions.getString(6))));
                            }
                            else {
                                final double latitude = attractions.getDouble(1);
                                final double longitude = attractions.getDouble(2);
                                final boolean centerOnLoad = this.centerOnLoad;
                                this.mapFragment.getContext();
                                list.add(ViewUtils.createAnnotation(poiId, latitude, longitude, centerOnLoad, ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).getMarkerView(attractions.getInt(3), AppUtils.parseColor(attractions.getString(5)), attractions.getString(6))));
                            }
                        }
                    }
                    catch (Exception ex3) {
                        AppUtils.logException(ex3, false);
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (attractions != null) {
                            attractions.close();
                        }
                    }
                }
                if (this.cancelled) {
                    return null;
                }
            }
            if (this.cancelled) {
                return null;
            }
            // The accommodation marker is rebuilt from its subject info on every run and is left
            // out when that info cannot be loaded.
            if (accommodation != null) {
                final OsmTag subjectInfo = this.mapFragment.getDao().loadSubjectInfo(accommodation.subjectId);
                if (subjectInfo != null) {
                    final View markerView = OverlayViews.createMarkerViewWithLayout(subjectInfo.minZoom, subjectInfo.key, this.mapFragment.getContext(), null, R.layout.marker_layout);
                    final int poiId = accommodation.poiId;
                    final double latitude = accommodation.getLatitude();
                    final double longitude = accommodation.getLongitude();
                    this.mapFragment.getContext();
                    final MapAnnotation annotation = ViewUtils.createAnnotation(poiId, latitude, longitude, false, markerView);
                    list.add(annotation);
                }
            }
        }
        catch (Exception ex4) {
            AppUtils.logException(ex4, false);
        }
        return list;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        // The list, or null after cancellation, is the value onPostExecute casts back to
        // ArrayList<MapAnnotation>.
        return this.collectAnnotations();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final ArrayList<MapAnnotation> list = (ArrayList<MapAnnotation>)o;
        // The superclass hook runs first, even when the list is null.
        super.onPostExecute((Object)list);
        if (list != null) {
            for (final MapAnnotation annotation : list) {
                // Cancellation stops the loop midway and leaves the remaining entries unapplied.
                if (super.cancelled) {
                    break;
                }
                // Flagged entries are existing annotations, deleted by unique id; the others are
                // new and are added with ANIMATION_NONE.
                if (annotation.isNew) {
                    ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).deleteAnnotation(annotation.getUniqueID());
                }
                else {
                    ((SKMapSurfaceViewIMap)this.mapFragment.mapControl).addAnnotationAnimated(annotation, SKAnimationSettings.ANIMATION_NONE);
                }
            }
        }
    }
}
