/*
 * Shows the main voyage's documents as a dialog list. loadCursor reads a JSON array from a stored
 * file into an in-memory MatrixCursor, createAdapter supplies a DocumentCursorAdapter to display
 * it, and onItemClick uses each row's stored type to choose how to open the document before
 * dismissing. The base CursorDialogFragment calls these hooks and holds the adapter in its adapter
 * field. The cursor's column order is shared by the adapter and the click handler, which both read
 * columns by index.
 */
package com.velbevik.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.CursorDialogFragment;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsDialogFragment extends CursorDialogFragment {

    public DocumentsDialogFragment() {
    }

    public static DocumentsDialogFragment newInstance() {
        DocumentsDialogFragment fragment = new DocumentsDialogFragment();
        Bundle args = new Bundle();
        // Attaches an empty arguments bundle, because the fragment takes no parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected final ResourceCursorAdapter createAdapter() {
        return new DocumentCursorAdapter(this);
    }

    protected final Cursor loadCursor() {
        // Column indexes are 0 _id, 1 type, 2 title, 3 description, 4 image_file_name, 5 url and 6
        // img_path. The adapter and onItemClick read these indexes, so reordering the columns
        // means updating those reads too.
        MatrixCursor docsCursor = new MatrixCursor(new String[]{"_id", "type", "title", "description", "image_file_name", "url", "img_path"});

        try {
            // the main voyage's documents, as the voyage sync stored them (the file the documents screen pages through)
            File e = new File(StoragePaths.getInstance(this.getActivity().getApplicationContext())
                    .getWikiConfFile(((AbstractMtripActivity) this.getActivity()).getMainDao().buildGeofenceFilter()));
            // A missing file yields an empty cursor, not an error.
            if (e.exists()) {
                FileInputStream inputStream = new FileInputStream(e);
                String jsonStr = Utils.readStreamToString(inputStream, "UTF-8", true);
                JSONArray array = new JSONArray(jsonStr);
                // Row ids start at 1 and count only the entries that are kept, so they stay
                // consecutive when entries are skipped; for entries [with url, without url, with
                // url] the ids are 1 and 2.
                int recordId = 1;

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    // Entries without a "url" key produce no row.
                    if (obj.has("url")) {
                        // The local file name is "doc_" plus the entry's id, or "doc_0" when "id"
                        // is missing or not a number, since optInt falls back to 0.
                        String fileName = "doc_" + obj.optInt("id");
                        String url = obj.optString("url");
                        String imgDir = StoragePaths.getInstance(this.getActivity().getApplicationContext()).getGraphicsDirRoot();
                        // Any URL not ending in jpg, txt or pdf keeps type 5. The endsWith check
                        // is case-sensitive, so "JPG" also gets type 5.
                        byte imgType = 5;
                        if (url.endsWith("jpg")) {
                            imgType = 1;
                        } else if (url.endsWith("txt")) {
                            imgType = 4;
                        } else if (url.endsWith("pdf")) {
                            imgType = 3;
                        }

                        docsCursor.addRow(new Object[]{Integer.valueOf(recordId++), Integer.valueOf(imgType),
                                obj.optString("name"), obj.optString("description"),
                                fileName, url, imgDir});
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as an I/O error, malformed JSON or an activity that is not an
            // AbstractMtripActivity, is logged; rows added before the failure are still returned.
            AppUtils.logException(ex, false);
        }

        return docsCursor;
    }

    protected final int getLayoutResId() {
        return R.layout.list_view_v3_with_header;
    }

    protected final int getRequestCode() {
        return 1043;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // CursorAdapter.getItem moves the adapter's cursor to the clicked position and returns it,
        // so the column reads below refer to that row.
        Cursor c = (Cursor) ((ResourceCursorAdapter) this.adapter).getItem(position);
        if (c != null) {
            int type = c.getInt(1);
            // Types 1, 2 and 4, and type 3 (pdf) from API 21 on, open the in-app documents screen
            // at the clicked position. On older APIs pdf rows, and type 5 rows always, take the
            // file or URL path instead.
            if ((Build.VERSION.SDK_INT >= 21 && type == 3) || type == 2 || type == 1 || type == 4) {
                ActivityNavigator.getInstance().openVoyageDocuments(this.getActivity(), position);
            } else {
                String imgPath = c.getString(6);
                String fileName = c.getString(4);
                String url = c.getString(5);
                // The local copy is looked for at img_path/doc_<id>; if it is absent, the URL is
                // opened externally.
                File file = new File(imgPath + "/" + fileName);
                if (!file.exists()) {
                    ActivityNavigator.getInstance();
                    ActivityNavigator.openExternalUrl(url, (AbstractMtripActivity) this.getActivity());
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // The MIME type is taken from the URL, because the local file name has no
                        // extension.
                        intent.setDataAndType(Uri.fromFile(file), AppUtils.getMimeType(url));
                        intent.setFlags(1073741824);
                        this.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ActivityNavigator.getInstance();
                        ActivityNavigator.openExternalUrl(url, (AbstractMtripActivity) this.getActivity());
                    }
                }
            }
        }

        // Runs on every click, including when no cursor row is returned.
        this.dismiss();
    }

}
