/*
 * Adapts a list of ArticleItem objects to list rows that show each item's title, and reports the
 * item's own id as the row id. Rows are recycled: each newly inflated row gets a
 * MorePanelViewHolder as its tag, and later binds reuse that holder.
 */
package com.velbevik.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class MorePanelAdapter2 extends ArrayAdapter<ArticleItem> {
    final MorePanelHelpFragment fragment;

    public final boolean areAllItemsEnabled() {
        return true;
    }

    public final long getItemId(int i) {
        // The row id comes from the article's id field, not the list position.
        return ((ArticleItem) getItem(i)).id;
    }

    public MorePanelAdapter2(MorePanelHelpFragment morePanelHelpFragment, ArrayList<ArticleItem> arrayList) {
        super(morePanelHelpFragment.getSafeContext(), R.layout.more_panel_list_item, arrayList);
        this.fragment = morePanelHelpFragment;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        MorePanelViewHolder morePanelViewHolder;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // cached in the tag; later binds then skip the findViewById lookup.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_v3_item_navigation_no_icon, viewGroup, false);
            morePanelViewHolder = new MorePanelViewHolder(view);
            view.setTag(morePanelViewHolder);
        } else {
            morePanelViewHolder = (MorePanelViewHolder) view.getTag();
        }
        morePanelViewHolder.a.setText(((ArticleItem) getItem(i)).title);
        return view;
    }
}
