/*
 * Tracks which page the travel pager is moving toward during a scroll. When scrolling stops, it
 * tells the fragment's TripDateFragment to select that index, which keeps the date picker in line
 * with swipes. TripActivityFragmentTravelClosure3 creates it once the day data is ready.
 */
package com.velbevik.view.fragment;

import android.support.v4.view.ViewPager;

import com.velbevik.view.component.calendar.TripDateFragment;

final class TripDayPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private int settledPage;
    private int currentPage;
    final TripActivityFragmentTravelClosure3 task;

    TripDayPageChangeListener(TripActivityFragmentTravelClosure3 task) {
        this.task = task;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both branches follow the same rule: past 5% of a drag toward the next page, the target
        // is position + 1, otherwise it is position. For example, position 2 at offset 0.3 targets
        // 3, and at 0.02 it targets 2.
        if(position == this.settledPage) {
            if(positionOffset > 0.05) {
                if(position + 1 != this.currentPage) {
                    this.currentPage = position + 1;
                }
            } else if(position != this.currentPage) {
                this.currentPage = position;
            }
        } else if(positionOffset > 0.05) {
            if(position + 1 != this.currentPage) {
                this.currentPage = position + 1;
            }
        } else if(position != this.currentPage) {
            this.currentPage = position;
        }

    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state; any other state counts as still scrolling, so nothing is
        // selected yet.
        boolean isScrolling = state != 0;
        if(!isScrolling) {
            TripDateFragment df = this.task.fragment.getDateFragment();
            if(df != null) {
                df.selectIndex(this.currentPage);
            }
        }

    }

}
