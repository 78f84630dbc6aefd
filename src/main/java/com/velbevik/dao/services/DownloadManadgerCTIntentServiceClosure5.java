/*
 * Downloads the wiki data archive for a guide and, once the guide is ready, writes a version
 * marker. run() treats a missing wiki array as nothing to fetch: it succeeds and sets
 * KY_DO_NOT_CHECK_WIKI_n plus the guide key. Otherwise it passes the wiki file names and wiki_size
 * to service.downloadArchive. The archive is saved into the guide's wiki directory under a folder
 * name chosen from state.premium, and the result is reported under "wiki_" plus the guide key.
 * getRetryLimit() returns 0 only when GuideUtils.isGuideReady passes, after it writes the marker
 * and records "MV4".
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download wiki data archive
 * 
 * 
 */
final class DownloadManadgerCTIntentServiceClosure5 extends DownloadCTTask {

	final DownloadManadgerCTIntentService service;
	final JSONObject serverData;
	final ValidationState state;
	final String firstName;
	final String secondName;

	DownloadManadgerCTIntentServiceClosure5(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, JSONObject serverData, ValidationState state, String firstName, String secondName) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.serverData = serverData;
		this.state = state;
		this.firstName = firstName;
		this.secondName = secondName;
	}

	/**
	 * @return task weight
	 */
	@Override
	public final int getWeight() {
		return 2;
	}

    @Override
    public final void run() {
    	try {
    		Context currentContext = service.getApplicationContext();
			JSONArray wiki = serverData.optJSONArray("wiki");
			if (wiki == null) {
				// no wiki data for this guide
				enabled = true;
				// The return still passes through the finally, so a guide without wiki data is
				// reported as a success.
				AppPreferences.getInstance(currentContext).setBoolSecure("KY_DO_NOT_CHECK_WIKI_n" + state.guideKey   , true);
				return;
			}
			// Any non-string element makes getString throw, and the run reports failure.
			String[] fileNames = new String[wiki.length()];
			for (int i = 0; i < wiki.length(); i++) {
				fileNames[i] = wiki.getString(i);
			}
			
            String dirToSave = StoragePaths.getInstance(currentContext).getWikiDirFor(state.guideKey);
            // The archive name and the path both come from wikiFolderName(state.premium), so the
            // folder follows the premium setting.
            String archPath = dirToSave + "/" + StoragePaths.wikiFolderName(state.premium);
            enabled = service.downloadArchive(serverData.optInt("wiki_size"), dirToSave, StoragePaths.wikiFolderName(state.premium),
                                   archPath, firstName, secondName, fileNames,fileNames.length,this);
    	} catch (Exception ex) {
    		enabled = false;
    		AppUtils.logException(ex, true);
    	} finally {
    		DownloadReporter.report("wiki" + "_" + state.guideKey, enabled,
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
		// Only a ready guide gets the version marker and the MV4 mark. Otherwise nothing is
		// written and -1 is returned.
		if (GuideUtils.isGuideReady(currentContext, true, state.guideKey)) {
			rt = 0;
			GuideUtils.writeVersionMarker(currentContext, state.guideKey);
			service.markDataVersion("MV4");
		}
		return rt;
	}

}
