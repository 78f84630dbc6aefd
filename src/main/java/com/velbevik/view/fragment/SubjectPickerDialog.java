/*
 * Shows the subjects in a list that a background loader fills, and reports the tapped subject's id
 * to the parent fragment or the activity. onCreateDialog builds the adapter and list and starts
 * loader 0. The loader turns each cursor row into an OsmTag, and onLoadFinished copies the result
 * into the adapter. onItemClick gets the subject id through the adapter's getItemId rather than
 * the row position. The adapter field is shared by dialog creation, both loader callbacks and
 * reset.
 */
package com.velbevik.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.ArrayList;

/**
 * Lists the guide's subjects (as {@link OsmTag}s: typeId is the subject id, value its name) and hands
 * the picked one to the host, a {@link SubjectPickerListener} (parent fragment or activity).
 * Subclasses load other subjects in onCreateLoader and answer other hosts in onItemClick.
 */
public class SubjectPickerDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<OsmTag>>, AdapterView.OnItemClickListener {

    /**
     * Set in onCreateDialog; the loader callbacks check it for null because they may run without
     * it.
     */
    protected ArrayAdapter<OsmTag> adapter;

    public static SubjectPickerDialog newInstance() {
        return new SubjectPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        adapter = new ArrayAdapter<OsmTag>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                OsmTag tag = getItem(position);
                // Returning typeId makes the id argument of onItemClick the subject id, not the
                // position; a missing item gives -1.
                return tag != null ? tag.typeId : -1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter would show OsmTag.toString(), so the row's text is replaced with
                // the subject name held in value.
                View row = super.getView(position, convertView, parent);
                OsmTag tag = getItem(position);
                if (row instanceof TextView && tag != null) {
                    ((TextView) row).setText(tag.value);
                }
                return row;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Loader id 0 connects this dialog to its loader; because onStartLoading always forces a
        // load, each start runs the query again.
        getLoaderManager().initLoader(0, null, this);
        return new AlertDialog.Builder(context, R.style.MtripAlertDialogStyle).setView(listView).create();
    }

    /** Loads the subjects that have located points of interest. */
    @Override
    public Loader<ArrayList<OsmTag>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<ArrayList<OsmTag>>(getActivity()) {
            @Override
            protected void onStartLoading() {
                // AsyncTaskLoader does not load on its own when started, and no result is cached
                // here, so every start requeries.
                forceLoad();
            }

            @Override
            public ArrayList<OsmTag> loadInBackground() {
                ArrayList<OsmTag> subjects = new ArrayList<OsmTag>();
                // getDatabase gives null when the activity is not an AbstractMtripActivity, and
                // the list then stays empty.
                AttractionDao dao = getDatabase();
                Cursor cursor = dao != null ? dao.getSubjectsWithLocation() : null;
                try {
                    while (cursor != null && cursor.moveToNext()) {
                        OsmTag tag = new OsmTag();
                        tag.typeId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                        tag.value = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                        tag.key = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                        String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                        String iconColor = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
                        if (!AppUtils.isNullOrEmpty(mainColor)) {
                            // The main and icon colours are carried as packed colour ints in
                            // minZoom and maxZoom; Color.parseColor throws on an unknown format,
                            // which ends the loop through the catch below.
                            tag.minZoom = Color.parseColor(mainColor);
                        }
                        if (!AppUtils.isNullOrEmpty(iconColor)) {
                            tag.maxZoom = Color.parseColor(iconColor);
                        }
                        // weight keeps the row's position in the cursor, so the query order is
                        // preserved.
                        tag.weight = cursor.getPosition();
                        subjects.add(tag);
                    }
                } catch (Exception ex) {
                    // Any exception stops reading, but the subjects already built are still
                    // returned.
                    AppUtils.logException(ex, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return subjects;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<OsmTag>> loader, ArrayList<OsmTag> data) {
        // Updates are skipped once the fragment is detached; clearing first makes a reload replace
        // the list rather than append to it.
        if (adapter != null && !isInvalidState()) {
            adapter.clear();
            if (data != null) {
                for (OsmTag tag : data) {
                    adapter.add(tag);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<OsmTag>> loader) {
        // The loader's data is no longer valid, so the adapter must stop showing it.
        if (adapter != null) {
            adapter.clear();
        }
    }

    /** Hands the picked subject to the host. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps arriving after the dialog lost its activity are ignored.
        if (isInvalidState()) {
            return;
        }
        // The parent fragment is preferred over the activity; id is the subject id from getItemId,
        // and with neither host the dialog simply closes.
        if (getParentFragment() instanceof SubjectPickerListener) {
            ((SubjectPickerListener) getParentFragment()).onSubjectPicked((int) id);
        } else if (getActivity() instanceof SubjectPickerListener) {
            ((SubjectPickerListener) getActivity()).onSubjectPicked((int) id);
        }
        dismiss();
    }

    /** @return the current guide's database */
    protected final AttractionDao getDatabase() {
        FragmentActivity activity = getActivity();
        return activity instanceof AbstractMtripActivity ? ((AbstractMtripActivity) activity).getGuideDao() : null;
    }

    /** @return true once the dialog may no longer use its activity */
    protected final boolean isInvalidState() {
        FragmentActivity activity = getActivity();
        // A finishing activity counts as invalid even while the fragment is still added.
        return activity == null || !isAdded() || activity.isFinishing();
    }
}
