/*
 * Adds vertical gaps between non-header rows of a RecyclerView: each such row gets the spacing
 * below it and the first row also above it, so neighbours are one spacing apart, not two.
 */
package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.listener.ItemsListener;

final class TravelItemSpacing extends RecyclerView.ItemDecoration
{
    final TravelDayFragment fragment;
    final int spacing;

    TravelItemSpacing(TravelDayFragment travelDayFragment, int value)
    {
        super();
        fragment = travelDayFragment;
        spacing = value;
    }

    @Override
    public final void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state)
    {
        int i = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        boolean flag;
        // Headers are recognised only through an ItemsListener adapter, so with any other adapter
        // every row gets spacing. Example, spacing 16: row 0 gets top and bottom 16, row 1 bottom
        // 16. Header rows get no offsets set here.
        if ((adapter instanceof ItemsListener) && ((ItemsListener)adapter).isHeaderPosition(i))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (!flag)
        {
            out.bottom = spacing;
            out.left = 0;
            out.right = 0;
            if (i == 0)
            {
                out.top = spacing;
            }
        }
    }
}
