/*
 * Shows an Adapter's items as children of a LinearLayout; setAdapter moves one shared observer
 * from the old adapter to the new one and starts a refresh through it.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 线性列表，这里使用 LinearLayout 来实现列表
 */
public class LinearListView extends LinearLayout implements AdapterHost {
    LinearListObserver observer = new LinearListObserver(this, this);
    Adapter adapter;
    //constructor
    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final Adapter getAdapter() {
        return this.adapter;
    }

    @Override
    public final void setAdapter(Adapter adapter2) {
        // Unregistering first stops the replaced adapter from still notifying this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter2;
        // With a null adapter, existing children are kept.
        if (adapter2 != null) {
            this.adapter.registerDataSetObserver(this.observer);
            removeAllViews();
            // Runs the observer's change handling at once, without waiting for the adapter to
            // notify.
            this.observer.onChanged();
        }
    }

    @Override
    public final void clear() {
        removeAllViews();
    }
}
