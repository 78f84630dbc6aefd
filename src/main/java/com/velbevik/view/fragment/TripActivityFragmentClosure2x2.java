/*
 * Tracks which page a ViewPager is settling on while it scrolls and, once scrolling goes idle,
 * tells the trip's date banner to select that page index; every callback is ignored while the
 * owning fragment is inactive.
 */
package com.velbevik.view.fragment;

import android.support.v4.view.ViewPager;

import com.velbevik.view.component.calendar.TripDateFragment;

final class TripActivityFragmentClosure2x2 extends ViewPager.SimpleOnPageChangeListener {
    private int lastPage;
    /**
     * Page the scroll is heading for, updated on each scroll callback and read when scrolling goes
     * idle.
     */
    private int targetPage;
    final TripActivityFragmentClosure2 owner;

    TripActivityFragmentClosure2x2(TripActivityFragmentClosure2 closure) {
        super();
        this.owner = closure;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.owner.fragment.isInactive()) return;
        if (position == this.lastPage) {
            // Dragging more than five percent past position counts as heading for the next page:
            // position 2 at offset 0.3 gives 3, at 0.02 gives 2.
            if (positionOffset > 0.05) {
                if (position + 1 != this.targetPage) {
                    this.targetPage = position + 1;
                }
            } else if (position != this.targetPage) {
                this.targetPage = position;
            }
        } else if (positionOffset > 0.05) {
            if (position + 1 != this.targetPage) {
                this.targetPage = position + 1;
            }
        } else if (position != this.targetPage) {
            this.targetPage = position;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (this.owner.fragment.isInactive() || state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        // once scrolling stops, sync the date banner with the page reached
        TripDateFragment dateFragment = this.owner.fragment.getDateFragment();
        if (dateFragment != null) {
            dateFragment.selectIndex(this.targetPage);
        }
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
