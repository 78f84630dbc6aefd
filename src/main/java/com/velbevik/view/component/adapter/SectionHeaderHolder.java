/*
 * Wraps a section header view for a RecyclerView and gives it staggered grid layout params marked
 * full span, so the header stretches across every column instead of occupying a single cell.
 */
package com.velbevik.view.component.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Viewholder for representing the data for the section header
 */
public final class SectionHeaderHolder extends RecyclerView.ViewHolder {

    public SectionHeaderHolder(View view) {
        super(view);

        StaggeredGridLayoutManager.LayoutParams layoutParams
                = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }
}
