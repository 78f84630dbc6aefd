// Stand-in for com.skobbler.ngx.map.SKMapSurfaceListener (Skobbler/Telenav maps SDK 2.x): the map's events, as
// the project's map fragments implement them.
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {
	void onActionPan();

	void onActionZoom();

	void onSurfaceCreated(SKMapViewHolder mapHolder);

	void onMapRegionChanged(SKCoordinateRegion mapRegion);

	void onMapRegionChangeStarted(SKCoordinateRegion mapRegion);

	void onMapRegionChangeEnded(SKCoordinateRegion mapRegion);

	void onDoubleTap(SKScreenPoint point);

	void onSingleTap(SKScreenPoint point);

	void onRotateMap();

	void onLongPress(SKScreenPoint point);

	void onInternetConnectionNeeded();

	void onMapActionDown(SKScreenPoint point);

	void onMapActionUp(SKScreenPoint point);

	void onPOIClusterSelected(SKPOICluster poiCluster);

	void onMapPOISelected(SKMapPOI mapPOI);

	void onAnnotationSelected(SKAnnotation annotation);

	void onCustomPOISelected(SKMapCustomPOI customPoi);

	void onCompassSelected();

	void onCurrentPositionSelected();

	void onObjectSelected(int id);

	void onInternationalisationCalled(int result);

	void onBoundingBoxImageRendered(int i);

	void onGLInitializationError(String messsage);

	void onScreenshotReady(Bitmap screenshot);
}
