/*
 * Splits a TowLinearListView's adapter items across two LinearLayout columns, the first half
 * rounded down on the left and the rest on the right. On each change it copies each column's old
 * children, empties the column and refills it through getView, offering the old views for reuse in
 * order. On invalidation both columns are emptied.
 */
package com.velbevik.view.component.list;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TowLinearListObserver extends DataSetObserver {
    final TowLinearListView owner;
    /**
     * The columns come from the caller; this observer only replaces their children.
     */
    LinearLayout leftColumn, rightColumn;

    //constructors
    public TowLinearListObserver(TowLinearListView view, LinearLayout leftColumn, LinearLayout rightColumn) {
        super();
        owner = view;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    @Override
    public final void onChanged() {
        View view;

        List<View> oldViewsLeft = new ArrayList<>(this.leftColumn.getChildCount());
        List<View> oldViewsRight = new ArrayList<>(this.rightColumn.getChildCount());

        //获取老的左列表
        for (int i = 0; i < this.leftColumn.getChildCount(); i++) {
            oldViewsLeft.add(this.leftColumn.getChildAt(i));
        }
        //获取老的右列表
        for (int i = 0; i < this.rightColumn.getChildCount(); i++) {
            oldViewsRight.add(this.rightColumn.getChildAt(i));
        }
        //取出左列表迭代器
        Iterator<View> it = oldViewsLeft.iterator();
        //移除全部内容
        this.leftColumn.removeAllViews();
        //Calc limit
        int limit = this.owner.adapter.getCount() / 2;
        //重新添加内容
        for (int position = 0; position < limit; position++) {
            // Left views are reused only for left positions, so a view never moves between
            // columns; past the old child count getView receives null.
            if(it.hasNext()) {
                view = it.next();
            } else {
                view = null;
            }
            this.leftColumn.addView(this.owner.adapter.getView(position, view, this.leftColumn));
        }

        //取出右列表迭代器
        it = oldViewsRight.iterator();
        //移除全部内容
        this.rightColumn.removeAllViews();
        //重新添加内容
        for (int position = limit; position < this.owner.adapter.getCount(); position++) {
            if(it.hasNext()) {
                view = it.next();
            } else {
                view = null;
            }
            this.rightColumn.addView(this.owner.adapter.getView(position, view, this.rightColumn));
        }

        //invoke super
        super.onChanged();
    }

    @Override
    public final void onInvalidated() {
        this.leftColumn.removeAllViews();
        this.rightColumn.removeAllViews();
        super.onInvalidated();
    }
}
