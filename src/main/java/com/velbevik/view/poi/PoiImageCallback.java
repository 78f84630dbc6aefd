/*
 * Image-load callback that turns the outcome of a POI picture load into handler messages on the
 * owning fragment. Each message is posted only while the fragment is present.
 */
package com.velbevik.view.poi;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageCallback;

import java.io.File;

final class PoiImageCallback implements ImageCallback {

	final PoiFragment fragment;
	
	PoiImageCallback(PoiFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void notifyShown() {
		if (!fragment.isGone()) {
			
			// The picture counts as missing when mapLink is blank or no file exists in the current
			// pictures directory under mapLink with its last extension removed. E.g. "abc.jpg" is
			// checked as "abc", while a name whose only dot is at index 0 is used whole.
			if (fragment.poi != null && (
					AppUtils.isBlank(fragment.poi.mapLink) ||
					!new File(StoragePaths.getInstance(fragment.getAppContext()).getCurrentPicturesDir(fragment.getAppContext()) + "/" +
							(fragment.poi.mapLink != null && fragment.poi.mapLink.lastIndexOf(".") > 0 ? fragment.poi.mapLink.substring(0, 
									fragment.poi.mapLink.lastIndexOf(".")) : fragment.poi.mapLink)).exists())) {
				fragment.notifyEmpty();
				fragment.notifyFailed();
			}
			else {
				fragment.notifyLoaded();
				fragment.notifyShown();
			}
		}
	}
	
	/**
	 * Always returns true. While the fragment is present, it also posts the empty and error
	 * messages.
	 */
	@Override
	public final boolean isPending() {
		if (!fragment.isGone()) {
			fragment.notifyEmpty();
			fragment.notifyError();
		}
		return true;
	}
}
