/*
 * Keeps the documents screen's title in step with the pager. Each time a page is selected, the
 * pager adapter's title for that position is written into activity.pageTitle; the scroll callbacks
 * do nothing.
 */
package com.velbevik.view;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

final class GuideVoyageDocumentsActivity$1 implements ViewPager.OnPageChangeListener {
    final GuideVoyageDocumentsActivity activity;

    GuideVoyageDocumentsActivity$1(GuideVoyageDocumentsActivity guidevoyagedocumentsactivity) {
        activity = guidevoyagedocumentsactivity;
    }

    @Override
    public final void onPageScrolled(int i, float f1, int j) {
    }

    @Override
    public final void onPageSelected(int i) {
        TextView textview = activity.pageTitle;
        // The adapter is read at selection time, so the title follows whichever adapter
        // onLoadFinished last set on the pager.
        CharSequence s = activity.pager.getAdapter().getPageTitle(i);
        textview.setText(s);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
