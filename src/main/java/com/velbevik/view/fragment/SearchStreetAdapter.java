/*
 * Cursor adapter that shows one street name per row of a search list. Rows are inflated through
 * the owning fragment's inflater, and each view keeps a PoiViewHolder as its tag so binding only
 * sets the id and the name. Column positions for "_id" and "ZA_ZNAME" are cached whenever a new
 * cursor is installed, through either changeCursor or swapCursor.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

final class SearchStreetAdapter extends ResourceCursorAdapter {
  final SearchStreetFragment owner;

  private int idColumn;

  private int nameColumn;

  SearchStreetAdapter(final SearchStreetFragment fragment) {
    // The adapter starts with no cursor and flags 0, so it neither requeries nor registers a
    // content observer; data appears only once a cursor is handed in.
    super(fragment.getActivity().getApplicationContext(), R.layout.more_search_street_list_activity_row, null, 0);
    this.owner = fragment;
  }

  @Override
  public View newView(final Context context, final Cursor c, final ViewGroup parent) {
    final View view = owner
        .getInflater()
        .inflate(
            R.layout.more_search_street_list_activity_row, parent, false);
    view.setTag(new PoiViewHolder(view));
    return view;
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {

    final PoiViewHolder holder = (PoiViewHolder) view.getTag();
    // Uses the indexes cached for the current cursor; getColumnIndex gives -1 for a missing
    // column.
    holder.poiId = cursor.getInt(idColumn);
    holder.nameView.setText(cursor.getString(nameColumn));
  }

  @Override
  public void changeCursor(final Cursor cursor) {
    // Indexes are refreshed before the parent installs the cursor, so any rebind triggered by the
    // swap reads columns of the new cursor.
    updateColumnIndexes(cursor);
    super.changeCursor(cursor);
  }

  private void updateColumnIndexes(final Cursor cursor) {
    // A null cursor leaves the old indexes in place; they are not used because an adapter without
    // a cursor binds no rows.
    if (cursor != null) {
      idColumn = cursor.getColumnIndex("_id");
      nameColumn = cursor.getColumnIndex("ZA_ZNAME");
    }
  }

  @Override
  public Cursor swapCursor(final Cursor cursor) {
    updateColumnIndexes(cursor);
    return super.swapCursor(cursor);
  }
}
