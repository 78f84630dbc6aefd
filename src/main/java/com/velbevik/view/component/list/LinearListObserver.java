/*
 * Rebuilds a LinearListView's children from its adapter whenever the adapter reports a change,
 * handing the old child views back to getView for reuse in their previous order, and empties the
 * view when the data is invalidated.
 */
package com.velbevik.view.component.list;

import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LinearListObserver extends DataSetObserver {
    final LinearListView parentView;
    LinearListView listView;

    //constructors
    public LinearListObserver(LinearListView listView2, LinearListView linearListView) {
        this.parentView = listView2;
        this.listView = linearListView;
    }

    @Override
    public final void onChanged() {
        View view;

        // Old children are copied out first because after removeAllViews getChildAt no longer
        // returns them.
        List<View> oldViews = new ArrayList<>(this.listView.getChildCount());
        //获取老的视图内容
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            oldViews.add(this.listView.getChildAt(i));
        }
        //取出迭代器
        Iterator<View> it = oldViews.iterator();
        //移除全部内容
        this.listView.removeAllViews();
        //重新添加内容
        for (int position = 0; position < this.listView.adapter.getCount(); position++) {
            // When the adapter has more items than there were children, later positions get null
            // and getView must build a new view; e.g. 3 old children and 5 items give null at
            // positions 3 and 4, while surplus old views are simply dropped.
            if(it.hasNext()) {
                view = it.next();
            } else {
                view = null;
            }
            this.listView.addView(this.listView.adapter.getView(position, view, this.listView));
        }
        super.onChanged();
    }

    @Override
    public final void onInvalidated() {
        this.listView.removeAllViews();
        super.onInvalidated();
    }
}
