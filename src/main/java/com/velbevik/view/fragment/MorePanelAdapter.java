/*
 * Supplies the More panel RecyclerView from a list of ArticleItems. The row type comes from the
 * item id through getItemId: -107 gets a weather layout that hosts a WeatherFragment, -106 gets an
 * update layout, and every other id gets the standard row. Types 0 and 1 use MoreItemViewHolder,
 * which reads items back through getItem and uses this adapter's fragment to act on taps.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;
import com.velbevik.util.GuideUtils;

import java.util.ArrayList;

final class MorePanelAdapter extends RecyclerView.Adapter {
    final MorePanelFragment fragment;
    private final ArrayList<ArticleItem> items;

    MorePanelAdapter(MorePanelFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every time a type-2 holder is created, a new WeatherFragment is added to the weather
        // container and committed. Any exception is caught, and the row is still returned.
        if (i == 2) {
            View inflate = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.more_panel_list_item_weather, viewGroup, false);
            try {
                FragmentTransaction beginTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                beginTransaction.add(R.id.fragment_container_weather, new WeatherFragment());
                beginTransaction.commit();
            } catch (Exception e) {
            }
            // The weather row gets a bare anonymous holder, which is why onBindViewHolder skips
            // type 2 and never casts it.
            return new RecyclerView.ViewHolder(inflate) {
            };
        } else if (i == 1) {
            return new MoreItemViewHolder(this, ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.more_panel_list_item_update, viewGroup, false));
        } else {
            return new MoreItemViewHolder(this, ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.more_panel_list_item, viewGroup, false));
        }
    }

    @Override
    public final int getItemViewType(int i) {
        long itemId = getItemId(i);
        // -107 is the weather row, -106 the update row
        if (itemId == -107L) {
            return 2;
        }
        if (itemId == -106L) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (getItemViewType(i) != 2) {
            MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder) holder;
            if (getItemViewType(i) == 1) {
                // Only the update row fills its secondary text, and it shows the guide's
                // last-update text.
                moreItemViewHolder.shareTextView.setText(GuideUtils.getLastUpdateText(fragment.getGuide()));
            }
            ArticleItem item = getItem(i);
            if (item != null) {
                TextView titleView = moreItemViewHolder.titleView;
                // Blank or null symbols clear the icon, so a recycled row does not keep the icon
                // of the item it showed before.
                if (!TextUtils.isEmpty(item.symbol)) {
                    moreItemViewHolder.iconView.setText(item.symbol.trim());
                } else {
                    moreItemViewHolder.iconView.setText("");
                }
                titleView.setText(item.title);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int i) {
        ArticleItem item = getItem(i);
        // A missing item gives id -1. That id matches no special type, so the row uses the
        // standard layout.
        return (long) (item != null ? item.id : -1);
    }

    final ArticleItem getItem(int i) {
        // Returns null for a negative index, an index at or past the end, or a null list. For
        // example, with 5 items getItem(5) returns null.
        return (i < 0 || items == null || i >= items.size()) ? null : items.get(i);
    }
}
