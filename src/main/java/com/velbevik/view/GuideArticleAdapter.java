/*
 * Shows a list of ArticleItem entries in the shared list-item layout for
 * GuideTreeArticleListActivity. getView reuses a recycled row when one is passed in and keeps an
 * ArticleViewHolder in the row's tag, so each row looks up its views only once. It then writes the
 * item's title into that row. Row ids come from each item's id field rather than from its
 * position.
 */
package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class GuideArticleAdapter extends ArrayAdapter<ArticleItem> {
    final GuideTreeArticleListActivity activity;

    public GuideArticleAdapter(GuideTreeArticleListActivity activity, ArrayList<ArticleItem> items) {
        super(activity.getApplicationContext(), R.layout.more_panel_list_item, items);
        this.activity = activity;
    }

    @Override
    public final long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        ArticleViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
            viewHolder = new ArticleViewHolder(this, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) view.getTag();
        }

        final ArticleItem item = getItem(index);

        final TextView titleView = viewHolder.titleView;
        // A color value of 0 is fully transparent, which clears any background a recycled row
        // still carries.
        titleView.setBackgroundColor(0);
        // Joining with an empty string turns a null title into the text "null" instead of
        // throwing.
        titleView.setText(item.title + "");

        return view;
    }
}
