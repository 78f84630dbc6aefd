/*
 * Caches the comment, user name, date and source-marker views of a review row, so binding avoids
 * repeated lookups. ReviewCursorAdapter stores it as the row's tag.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class ReviewViewHolder {
    // Review
    TextView commentView;

    TextView userNameView;

    TextView dateView;

    View sourceTypeView;

    public ReviewViewHolder(View view) {
        this.commentView = (TextView) view.findViewById(R.id.commentTV);
        this.userNameView = (TextView) view.findViewById(R.id.userNameTV);
        this.dateView = (TextView) view.findViewById(R.id.postedDateTV);
        this.sourceTypeView = view.findViewById(R.id.sourceTypeITV);
    }
}
