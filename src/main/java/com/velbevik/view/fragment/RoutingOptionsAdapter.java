/*
 * Draws GuideCategory rows for the routing options fragment in a ListView. getItemViewType returns
 * 1 for every position, so each new row inflates the subject layout. Rows take their icon colours
 * from the category's selected state. All rows are disabled while the fragment's favorite switch
 * is checked, and disabled rows paint both the icon background and the title text in the
 * pressed-background colour.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.model.GuideCategory;

import java.util.List;

public final class RoutingOptionsAdapter extends ArrayAdapter<GuideCategory> {
    private final int backgroundColor;
    private final int darkGreyColor;
    final RoutingOptionsFragment fragment;
    private final int pressedBackgroundColor;
    private final int primaryColor;

    /**
     * Resource and text-view ids are 0 because getView inflates its own layouts. The four colours
     * are resolved once here from the given context.
     */
    public RoutingOptionsAdapter(RoutingOptionsFragment routingOptionsFragment, List<GuideCategory> list, Context context) {
        super(context, 0, 0, (List) list);
        fragment = routingOptionsFragment;
        primaryColor = AppUtils.getColor(context, R.color.TGMainColor);
        backgroundColor = AppUtils.getColor(context, R.color.MainBackGroundcolor);
        darkGreyColor = AppUtils.getColor(context, R.color.TGDarkGreyColor);
        pressedBackgroundColor = AppUtils.getColor(context, R.color.MainBackGroundcolor_pressed);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final long getItemId(int i) {
        // The row id is the category id. An out-of-range position throws from the underlying list.
        return (long) ((GuideCategory) getItem(i)).id;
    }

    @Override
    public final int getItemViewType(int i) {
        return 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final boolean isEnabled(int i) {
        // The switch is read on every call, so rows only show the new enabled state once they are
        // rebound.
        if (fragment.favoriteSwitch.isChecked()) {
            return false;
        }
        return true;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        ViewHolder viewHolder;
        // A new row is inflated with the application context, and its holder is stored in the view
        // tag. Recycled views reuse the holder from the tag and skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getApplicationContext().getSystemService("layout_inflater");
            switch (itemViewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_view_v3_item, viewGroup, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_view_v3_item_subject, viewGroup, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.list_view_v3_item_navigation, viewGroup, false);
                    break;
                default:
                    break;
            }
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        GuideCategory guideCategory = getItem(i);
        viewHolder.iconView.setText(guideCategory.icon);
        viewHolder.titleView.setText(guideCategory.title);
        viewHolder.iconView.setTextColor(guideCategory.iconColor);
        // An enabled, selected row gets the category's selected background on the icon and a dark
        // grey title. An enabled, unselected row gets the pressed-background colour for both.
        if (isEnabled(i)) {
            viewHolder.iconView.setBackgroundColor(guideCategory.selected ? guideCategory.selectedBackgroundColor : pressedBackgroundColor);
            viewHolder.titleView.setTextColor(guideCategory.selected ? darkGreyColor : pressedBackgroundColor);
        } else {
            viewHolder.iconView.setBackgroundColor(pressedBackgroundColor);
            viewHolder.titleView.setTextColor(pressedBackgroundColor);
        }
        return view;
    }
}
