/*
 * Reads a per-index JSON config file that lists documents, and fetches each listed document over
 * HTTP into the graphics root directory, skipping files already on disk. The task does all its
 * work in run(). It resolves the config path from docIndex, parses the file as a JSON array and
 * downloads the missing entries. It then records the index through AppPreferences and sets
 * enabled. Whatever the outcome, the outer finally reports enabled under "Document_" plus the
 * guide key into the service's shared downloadResults.
 */
package com.velbevik.dao.services;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads all documents locally
 */
final class DownloadManadgerCTIntentServiceClosure extends DownloadCTTask {

    final DownloadManadgerCTIntentService service;
    /**
     * Selects which config file getWikiConfFile resolves and which index is passed to
     * setUserDocLoaded.
     */
    final int docIndex;
    final ValidationState state;
    
    DownloadManadgerCTIntentServiceClosure(DownloadManadgerCTIntentService service, String tasksGroup, String taskName,
            int index, ValidationState state) {
        super(service, tasksGroup, taskName);
        this.service = service;
        this.docIndex = index;
        this.state = state;
    }

    @Override
    public final void run() {
        try {
            try {
                File jFile = new File(StoragePaths.getInstance(service.getApplicationContext())
                        .getWikiConfFile(docIndex));
                if (!jFile.exists()) {
                    // nothing to download, the documents are considered loaded
                    AppPreferences.setUserDocLoaded(service.getApplicationContext(), docIndex, false);
                    enabled = true;
                    return;
                }
                // The whole file is read as UTF-8 into one string. A malformed file makes the
                // JSONArray constructor throw, which lands in the catch and reports failure.
                String jsonStr = Utils.readStreamToString(new FileInputStream(jFile), "UTF-8", true);
                JSONArray jarr = new JSONArray(jsonStr);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jr = jarr.getJSONObject(i);
                    // Entries without a url key are skipped. The target is named doc_ plus the id,
                    // so id 7 saves to <graphics root>/doc_7, and a missing id gives optInt's
                    // default 0, i.e. doc_0.
                    if(jr.has("url")){
                        String dName = "doc_" + jr.optInt("id");
                        String url = jr.optString("url");
                        String openPath = StoragePaths.getInstance(service.getApplicationContext()).getGraphicsDirRoot() + "/" + dName;
                        File tFile = new File(openPath);
                        // A file that already exists is not fetched again, so a rerun only
                        // downloads what is still absent. A blank url also skips the entry.
                        if (!tFile.exists() && !AppUtils.isBlank(dName) && !AppUtils.isBlank(url)) {
                            InputStream input = Utils.openHttpStream(url);
                            Utils.writeStreamToFile(input, openPath, true);
                        }
                    }
                }
                // Reached only when every entry was handled without an exception.
                AppPreferences.setUserDocLoaded(service.getApplicationContext(), docIndex, false);
                enabled = true;
            } catch (Exception ex) {
                enabled = false;
                AppUtils.logException(ex, true);
            }
        } finally {
            // This finally also runs after the early return for a missing config file, so each run
            // produces exactly one report.
            DownloadReporter.report("Document" + "_" + state.guideKey, enabled,
                    DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
        }
    }
}
