/*
 * Loader that builds the document list for the documents screen from a JSON array file on disk.
 * Every start forces a load. loadDocuments locates the wiki conf file through StoragePaths using
 * the DAO's geofence filter and turns each entry that has a url into a DocumentItem. A missing
 * file yields an empty list, and a read or parse error keeps only the items added before it.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.Utils;
import com.velbevik.view.document.DocumentItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class GuideVoyageDocumentsActivity$3 extends AsyncTaskLoader {
    final GuideVoyageDocumentsActivity activity;

    GuideVoyageDocumentsActivity$3(GuideVoyageDocumentsActivity guidevoyagedocumentsactivity, Context context) {
        super(context);
        activity = guidevoyagedocumentsactivity;
    }

    @Override
    public final Object loadInBackground() {
        return loadDocuments();
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    private ArrayList<DocumentItem> loadDocuments() {
        ArrayList localArrayList = new ArrayList();
        try {
            String localFile1 = StoragePaths.getInstance(activity.getApplicationContext()).getWikiConfFile(activity.getMainDao().buildGeofenceFilter());
            File localFile2 = new File(localFile1);
            if (localFile2.exists()) {
                JSONArray arrayOfJSONArray = new JSONArray(Utils.readStreamToString(new FileInputStream(localFile2), "UTF-8", true));
                for (int i = 0; i < arrayOfJSONArray.length(); i++) {
                    JSONObject localJSONObject = arrayOfJSONArray.getJSONObject(i);
                    if (localJSONObject.has("url")) {
                        // optInt gives 0 when id is missing or not numeric, so every such entry
                        // gets the same file name, doc_0.
                        String str = localJSONObject.optInt("id") + "";
                        // The checks are case-sensitive suffix matches. A url ending in .png or
                        // .JPG stays type 5, one ending in .pdf becomes 3, and one ending in .txt
                        // becomes 4.
                        int j = 5;
                        String idDocument = "doc_" + str;
                        String fileUrl = localJSONObject.optString("url");
						if (fileUrl.endsWith("jpg")) {
							j = 1;
						} else if (fileUrl.endsWith("txt")) {
							j = 4;
						} else if (fileUrl.endsWith("pdf")) {
							j = 3;
						}
                        DocumentItem localDocumentItem = new DocumentItem();
                        localDocumentItem.title = localJSONObject.optString("name");
                        localDocumentItem.type = j;
                        localDocumentItem.fileName = idDocument;
                        localDocumentItem.url = fileUrl;
                        // Every item shares the graphics root directory as its base path, resolved
                        // from the main DAO's context.
                        localDocumentItem.basePath = StoragePaths.getInstance(activity.mainDao.context).getGraphicsDirRoot();
                        localArrayList.add(localDocumentItem);
                    }
                }
            }
        } catch (Exception localException) {
        }
        return localArrayList;
    }
}
