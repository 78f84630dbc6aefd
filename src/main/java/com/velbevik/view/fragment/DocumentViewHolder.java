/*
 * Caches the title and description TextViews of one document row so that
 * DocumentCursorAdapter.bindView can fill them without looking them up again; one holder is made
 * per inflated row and kept as its tag.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class DocumentViewHolder {
    final DocumentsDialogFragment owner;
    public final TextView descriptionView;
    public final TextView nameView;

    public DocumentViewHolder(DocumentsDialogFragment documentsDialogFragment, View view) {
        this.owner = documentsDialogFragment;
        this.descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
        this.nameView = (TextView) view.findViewById(R.id.nameTV);
    }
}
