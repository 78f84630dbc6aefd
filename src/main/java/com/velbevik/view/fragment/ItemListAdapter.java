/*
 * Shows CityListItem entries as a list with a single view type in which every row is enabled.
 * getView inflates the checked-item layout only when there is no view to recycle, keeps an
 * ItemViewHolder in the view's tag, and then applies each item's name, bold flag and checked
 * state. The text color and fonts come from the owning ItemListFragment, whose activity must be
 * attached while rows are drawn.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;

import java.util.List;

public final class ItemListAdapter extends ArrayAdapter<CityListItem> {
    final ItemListFragment fragment;

    public ItemListAdapter(ItemListFragment cityListFragment, List<CityListItem> list, Context context) {
        // Layout and text view ids are 0 because getView inflates its own layout, so
        // ArrayAdapter's default view creation is not used.
        super(context, 0, 0, list);
        this.fragment = cityListFragment;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        CityListItem item = (CityListItem) this.getItem(position);
        // Returns 0 when there is no item at that position.
        return item != null?item.id:0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        CityListItem item;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getApplicationContext().getSystemService("layout_inflater");
            convertView = inflater.inflate(R.layout.list_view_v3_item_checked_only, parent, false);
            holder = new ItemViewHolder(convertView);
            // The text color is set only when a row is first inflated, so a later change to the
            // fragment's textColor shows only on newly inflated rows.
            holder.label.setTextColor(this.fragment.textColor);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }

        item = (CityListItem)this.getItem(position);
        if(item.bold) {
            holder.label.setTypeface(FontUtils.kelsonBold(this.fragment.getActivity().getApplicationContext()));
        } else {
            holder.label.setTypeface(FontUtils.openSansRegular(this.fragment.getActivity().getApplicationContext()));
        }

        holder.label.setText(item.name);
        holder.checkBox.setChecked(item.checked);
        // An unchecked box is made INVISIBLE rather than GONE, so it keeps its space and the label
        // does not shift between rows.
        holder.checkBox.setVisibility(item.checked?View.VISIBLE:View.INVISIBLE);
        return convertView;
    }
}
