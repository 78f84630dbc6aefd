package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.header.ItemsListener;

final class PageItemDecoration extends android.support.v7.widget.ch {
	PageItemDecoration(TripPageFragment tripPageFragment, int paddingDipLeft) {
		pageFragment = tripPageFragment;
		margin = paddingDipLeft;
	}

	final TripPageFragment pageFragment;
	final int margin;
	@Override
	public final void a(Rect outRect, View view, RecyclerView parent) {
		int position = RecyclerView.c(view);
		android.support.v7.widget.bz adapter = parent.a();
			
		if(!(adapter instanceof ItemsListener) || !((ItemsListener)adapter).isSectionHeader(position)){
			outRect.bottom = this.margin;
			outRect.left = 0;
			outRect.right = 0;
		
			if(position == 0)
			{
				outRect.top = this.margin;
			}
		}
	}

}
