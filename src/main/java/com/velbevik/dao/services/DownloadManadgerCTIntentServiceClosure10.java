/*
 * Downloads a guide's header wallpaper image into the guide's locale graphics directory. The image
 * key is guideKey plus "_header_img", with "@2x" appended when the high-density preference is set.
 * The same key is looked up in the "graphics" category through InAppManager to get the URL, and is
 * reused to build the file name. Success or failure is always reported under "Wallpaper_" plus the
 * guide key.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.Utils;

import java.io.InputStream;

/**
 * 
 * Downloads wallpaper
 *
 */
final class DownloadManadgerCTIntentServiceClosure10 extends DownloadCTTask {

	final DownloadManadgerCTIntentService service;
	final ValidationState state;

	DownloadManadgerCTIntentServiceClosure10(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, ValidationState state) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.state = state;
	}

	@Override
	public final void run() {
		try {
			Context currentContext = service.getApplicationContext();
			// Example: guideKey "abc" on a high-density device gives the key "abc_header_img@2x",
			// and "abc_header_img" otherwise.
			String wallpaperUrl = InAppManager.getImageUrl(state.guideKey + "_header_img" + 
								(service.preferences.isHighDensityFlag() ? "@2x" : ""), "graphics", currentContext);
			String wallpaperName = state.guideKey + "_header_img" + 
								(service.preferences.isHighDensityFlag() ? "@2x" : "");
			InputStream is = Utils.openHttpStream(wallpaperUrl);
            // the file is saved without its extension
            String fileName = StoragePaths.getInstance(currentContext).getLocaleGraphicsDir(state.guideKey) + 
                            "/" + ((wallpaperName != null && wallpaperName.lastIndexOf(".") > 0) ?
                            wallpaperName.substring(0, wallpaperName.lastIndexOf(".")) : wallpaperName);
			// Any network or write error is caught below and turns into a failure report.
			Utils.writeStreamToFile(is, fileName, true);
			System.gc();
			enabled = true;
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		} finally {
			DownloadReporter.report("Wallpaper" + "_" + state.guideKey, enabled,
					DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
		}
	}
}
