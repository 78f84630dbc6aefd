/*
 * Downloads a guide's graphics archive and then normalises the extracted files. run() builds the
 * file list from the graphics JSON array, resolving each entry through InAppManager when
 * textCommand is true. It passes the list with graphics_size to service.downloadArchive, saving
 * into the graphics subfolder of the guide's locale graphics directory. The result is reported
 * under "graphic_" plus the guide key. getRetryLimit() checks that graphics exist and sets a
 * wiki-skip flag. It then passes each image extension to replaceInFileNames on that folder and
 * copies the header image to a file named after notes. Only a completed copy makes it return 0.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Downloads the graphics data
 * 
 */
final class DownloadManadgerCTIntentServiceClosure2 extends DownloadCTTask {

	//------------------- Local variables --------------------

	final DownloadManadgerCTIntentService service;
	final JSONObject serverData;
	/**
	 * When true, graphics entries are keys resolved through InAppManager; when false, they are
	 * used directly as URLs.
	 */
	final boolean textCommand;
	/**
	 * Passed to InAppManager.getInstance and to downloadArchive. It is also lower-cased to form
	 * the prefix of the copied header image name.
	 */
	final String notes;
	final ValidationState state;
	final String cityName;

	//------------------- Constructor ------------------------

	DownloadManadgerCTIntentServiceClosure2(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, JSONObject serverData, boolean command, String notes, ValidationState state,
			String cityName) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.serverData = serverData;
		this.textCommand = command;
		this.notes = notes;
		this.state = state;
		this.cityName = cityName;
	}

	/**
    * @return task weight
    * 
    */
    @Override
    public final int getWeight() {
    	return 2;
    }

	@Override
	public final void run() {
        try {
            Context currentContext = service.getApplicationContext();
            JSONArray graphicsx = serverData.optJSONArray("graphics");
            String[] fileNames = new String[graphicsx.length()];
            for (int i = 0; i < graphicsx.length(); i++) {
                String url;
                if (textCommand) {
                    // getInstance is called with notes before every lookup, so each key is
                    // resolved against that instance.
                    InAppManager.getInstance(currentContext, notes);
                    url = InAppManager.getDataUrl(graphicsx.getString(i));
                } else {
                    url = graphicsx.getString(i);
                }
                fileNames[i] = url;
            }
            // Example: locale graphics dir D gives the target folder D/graphics and the archive
            // path D/graphics/gr_web, named graphics_web.
            String currentCity = StoragePaths.getInstance(currentContext).getLocaleGraphicsDir(state.guideKey) + "/graphics";
            enabled = service.downloadArchive(serverData.optInt("graphics_size"),
					currentCity, "graphics_web", currentCity + "/gr_web", notes, cityName, fileNames, fileNames.length, this);
        } catch (Exception ex) {
            enabled = false;
            AppUtils.logException(ex, true);
        } finally {
            DownloadReporter.report("graphic" + "_" + state.guideKey, enabled,
                    DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
        }
    }
	
	/**
	 * @return 0 when the downloaded data is in place, -1 otherwise
	 * 
	 */
	@Override
	public final int getRetryLimit() {
	    int rt = -1;
	    Context currentContext = service.getApplicationContext();
        if (GuideUtils.hasGraphics(currentContext, state.guideKey)) {
            // The key is KY_DO_NOT_CHECK_WIKI_n2 plus the guide key, which is distinct from the
            // KY_DO_NOT_CHECK_WIKI_n flag set by the wiki task.
            AppPreferences.getInstance(currentContext).setBoolSecure("KY_DO_NOT_CHECK_WIKI_n2" + state.guideKey,  true);
            String root =  StoragePaths.getInstance(currentContext).getLocaleGraphicsDir(state.guideKey) + "/graphics";
            // Runs replaceInFileNames on the graphics folder with .jpg, .png and .gif in turn and
            // an empty replacement. This happens before the header image is looked up by a name
            // without an extension.
            Utils.replaceInFileNames(root, ".jpg", "");
            Utils.replaceInFileNames(root, ".png", "");
            Utils.replaceInFileNames(root, ".gif", "");
            
            try {
                boolean isRetina = service.preferences.isHighDensityFlag();
                // The first candidate is the header named with the lower-cased guide key inside
                // the graphics folder. If it is absent, the code falls back to the wallpaper
                // task's file in the locale graphics dir, named with the guide key unchanged.
                File src =  new File(root + "/" + state.guideKey.toLowerCase(Locale.getDefault()) + "_header_img" + (isRetina ? "@2x" : ""));
                String wallpaperName = state.guideKey + "_header_img" + (service.preferences.isHighDensityFlag() ? "@2x" : "");
                if (!src.exists()) {
                    src = new File(StoragePaths.getInstance(currentContext).getLocaleGraphicsDir(state.guideKey) + 
                                   "/" + wallpaperName);
                }
                // Copies the header to notes lower-cased plus _header_img, with @2x on high
                // density: notes "Abc" gives abc_header_img@2x. If the source is missing,
                // FileInputStream throws FileNotFoundException, which is logged and leaves rt at
                // -1.
                Utils.writeStreamToFile(new FileInputStream(src), StoragePaths.getInstance(currentContext).getLocaleGraphicsDir(state.guideKey) + 
                        "/" + notes.toLowerCase(Locale.getDefault()) + "_header_img" + (isRetina ? "@2x" : ""), true);
                rt = 0;
            } catch (FileNotFoundException e) {
                AppUtils.logException(e, true);
            }
        }
        return rt;
	}
}
