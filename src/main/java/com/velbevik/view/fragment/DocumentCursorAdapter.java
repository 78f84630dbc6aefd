/*
 * Binds rows of the cursor built by DocumentsDialogFragment.loadCursor to list items. newView
 * inflates the row layout and stores a DocumentViewHolder as the view's tag, and bindView reads
 * that tag back to fill in the title and description. The adapter starts with no cursor and gets
 * one later through changeCursor or swapCursor, which simply forward to the base adapter. The
 * column indexes read here must match the MatrixCursor column order defined in the fragment.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

final class DocumentCursorAdapter extends ResourceCursorAdapter {
    final DocumentsDialogFragment owner;

    DocumentCursorAdapter(DocumentsDialogFragment documentFragment) {
        // Passes a null cursor and flags 0, so no rows show until a cursor is supplied. The
        // context comes from the owning fragment's activity, so that activity must be attached
        // when the adapter is built.
        super(documentFragment.getActivity().getApplicationContext(), R.layout.guide_voyage_documents_description, null, 0);
        this.owner = documentFragment;
    }

    public final int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.guide_voyage_documents_description, parent, false);
        DocumentViewHolder viewHolder = new DocumentViewHolder(this.owner, view);
        view.setTag(viewHolder);
        return view;
    }

    public final void bindView(View view, Context context, Cursor cursor) {
        DocumentViewHolder viewHolder = (DocumentViewHolder) view.getTag();
        if (cursor != null) {
            // Index 3 is "description" and index 2 is "title" in the column order set by
            // loadCursor.
            String description = cursor.getString(3);
            String title = cursor.getString(2);
            if (!AppUtils.isNullOrEmpty(description)) {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setText(description);
            } else {
                // A null or empty value hides the view and also clears its text, so a recycled row
                // cannot keep the previous row's text.
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText("");
            }

            if (!AppUtils.isNullOrEmpty(title)) {
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(title);
            } else {
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.nameView.setText("");
            }
        }
    }

    public final void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    public final Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(cursor);
    }

}
