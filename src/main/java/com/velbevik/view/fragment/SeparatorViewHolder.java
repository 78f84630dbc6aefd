/*
 * Binds one list row's separator label from the current cursor row, reading the column indexes
 * held by the owning PoiCursorAdapter2.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

final class SeparatorViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
{
    final PoiCursorAdapter2 adapter;
    public TextView separatorView;

    public SeparatorViewHolder(PoiCursorAdapter2 adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        this.separatorView = (TextView) view.findViewById(R.id.separatorLL);
    }

    public final void bind(Cursor cursor)
    {
        // The label starts hidden (GONE) so a recycled holder does not keep a previous row's text.
        // It is shown only when the selection column is nonzero and the name is non-empty.
        separatorView.setVisibility(8);
        if (cursor.getInt(adapter.selectionColumn) != 0)
        {
            String s = cursor.getString(adapter.nameColumn);
            if (!AppUtils.isNullOrEmpty(s))
            {
                separatorView.setVisibility(0);
                separatorView.setText(s.toUpperCase());
            }
        }
    }
}
