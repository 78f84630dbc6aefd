/*
 * Holds the title text view of an article list row and hides the row's icon when the holder is
 * created, so rows show only text.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class ArticleViewHolder {
    final GuideArticleAdapter adapter;
    public final TextView titleView;

    public ArticleViewHolder(GuideArticleAdapter adapter, View itemView) {
        this.adapter = adapter;
        itemView.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
        titleView = (TextView) itemView.findViewById(R.id.itemTitleTV);
    }
}
