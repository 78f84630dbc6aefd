/*
 * Picker dialog that lists the subjects of one type, given by the "KY_DATA" argument, and reports
 * the chosen row's id back to its host. A loader built in onCreateLoader reads the rows on a
 * background thread and turns each into an OsmTag carrying label, symbol, id, colors and position.
 * The list shown from that result is handled by the parent class. Clicking a row sends its id to
 * the parent fragment if that implements ItemSelectionListener, otherwise to the activity, and
 * then closes the dialog.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;

import java.util.ArrayList;

public class PoiSelectionDialogFragment extends SubjectPickerDialog {

  /**
   * The loader reads the subject type from "KY_DATA", so instances must be built here or given
   * that argument in the same way.
   */
  public static PoiSelectionDialogFragment newInstance(final String tag) {
    final PoiSelectionDialogFragment fragmentFirst = new PoiSelectionDialogFragment();
    final Bundle args = new Bundle();
    args.putBoolean("facebook-session", true);
    args.putString("KY_DATA", tag);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }

  @Override
  public Loader<ArrayList<OsmTag>> onCreateLoader(final int id, final Bundle args) {
    return new AsyncTaskLoader<ArrayList<OsmTag>>(getActivity()) {

      @Override
      protected void onStartLoading() {
        super.onStartLoading();
        // Forcing a load on every start re-queries the database each time the loader starts,
        // rather than waiting for a content change that this loader never observes.
        forceLoad();
      }

      @Override
      public ArrayList<OsmTag> loadInBackground() {

        final ArrayList<OsmTag> categories = new ArrayList<OsmTag>();
        Cursor cursor = null;
        try {
          // The cursor is opened inside the try so that the finally block closes it on every path,
          // including when the query throws.
          cursor = getDatabase().getSubjectsOfType(getArguments().getString("KY_DATA"));
          String iconCode;
          String mainColor;
          String iconColor;
          while (cursor != null && cursor.moveToNext()) {
            try {
              final int POI_ID = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
              // Rows with an id of 900000 or more are left out of the list; for example 899999 is
              // kept and 900000 is not.
              if (POI_ID < 900000) {

                mainColor =
                    cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                iconColor =
                    cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
                iconCode = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));

                final OsmTag tag = new OsmTag();
                // An empty or null symbol falls back to the default symbol, so every tag has a key
                // to draw.
                if (AppUtils.isNullOrEmpty(iconCode)) {
                  iconCode = Constants.DEFAULT_SYMBOL;
                }
                tag.key = iconCode;
                tag.value = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                tag.typeId = POI_ID;
                // The parsed main and icon colors are stored in minZoom and maxZoom;
                // Color.parseColor throws on a null or malformed string, and the inner catch then
                // drops only that row.
                tag.minZoom = Color.parseColor(mainColor);
                tag.maxZoom = Color.parseColor(iconColor);
                tag.weight = cursor.getInt(cursor.getColumnIndex("ZPOSITION"));

                categories.add(tag);
              }
            }
            catch (final Exception e) {
              continue;
            }
          }
        }
        catch (final Exception ex) {} finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        return categories;

      }
    };
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position,
      final long id) {
    // Clicks are ignored entirely when the dialog is in an invalid state; otherwise the dialog
    // closes after any callback, even for header rows.
    if (!isInvalidState()) {
      if (getParentFragment() instanceof ItemSelectionListener) {
        // Section header rows send no selection to the listener.
        if (adapter.getItem(position) instanceof SectionHeaderItem) {
          getParentFragment();
        }
        else {
          ((ItemSelectionListener) getParentFragment()).onItemSelected((int) id);
        }
      }
      else if (getActivity() instanceof ItemSelectionListener) {
        if (adapter.getItem(position) instanceof SectionHeaderItem) {
          getActivity();
        }
        else {
          ((ItemSelectionListener) getActivity()).onItemSelected((int) id);
        }
      }
      dismiss();
    }
  }
}
