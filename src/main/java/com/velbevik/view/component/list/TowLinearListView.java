/*
 * Shows adapter items in two vertical columns placed side by side. Setup builds both columns and
 * gives them to an observer that the adapter notifies of data changes. setAdapter moves that
 * registration to the new adapter and refreshes at once, and clear empties both columns.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class TowLinearListView extends LinearLayout implements AdapterHost {
    TowLinearListObserver observer;
    Adapter adapter;

    //constructors
    public TowLinearListView(Context context) {
        super(context);
        setupLayouts();
    }

    public TowLinearListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupLayouts();
    }

    /**
     * 初始化右列表视图、左列表
     */
    private void setupLayouts() {
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout leftColumn = new LinearLayout(getContext());
        LinearLayout rightColumn = new LinearLayout(getContext());
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both columns share one params object with weight 1, so any width left after wrapping
        // their content is split evenly between them.
        params.weight = 1.0f;
        leftColumn.setLayoutParams(params);
        rightColumn.setLayoutParams(params);
        addView(leftColumn);
        addView(rightColumn);
        observer = new TowLinearListObserver(this, leftColumn, rightColumn);
    }

    @Override
    public final void setAdapter(Adapter adapter2) {
        // The old adapter is unregistered first so its later changes no longer reach these
        // columns.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter2;
        if (adapter2 != null) {
            this.adapter.registerDataSetObserver(this.observer);
            // Refreshes immediately instead of waiting for a change notification; a null adapter
            // skips this and leaves existing rows in place.
            this.observer.onChanged();
        }
    }

    @Override
    public final void clear() {
        // Only views are removed; the adapter stays registered, so a later data change can fill
        // the columns again.
        observer.leftColumn.removeAllViews();
        observer.rightColumn.removeAllViews();
    }
}
