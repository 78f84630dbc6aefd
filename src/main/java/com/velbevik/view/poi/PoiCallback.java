/*
 * Contract between a point-of-interest page and its helpers: immediate or deferred sharing, scale
 * and location updates, permission results, handler messages, dialogs and access to the current
 * POI.
 */
package com.velbevik.view.poi;

import android.location.Location;
import android.os.Message;

import com.velbevik.model.PointOfInterest2;

public interface PoiCallback {
	void		shareItem(int id);
	void		saveOrShare(int id);
	void		onScaleChanged(float scale);
	boolean	isInactive();
	void		onPermissionResult(int requestCode);
	void		onLocationChanged(Location location, boolean hasChanged);
	void		onMessage(Message message);
	void		showDialog(Integer title, Integer messageId, String message);
	PointOfInterest2	getPoi();
}
