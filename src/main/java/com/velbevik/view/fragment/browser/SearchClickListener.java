/*
 * Opens the fragment's search on a click, but only when search is not already open.
 */
package com.velbevik.view.fragment.browser;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final GuideBrowserFragment fragment;

    SearchClickListener(final GuideBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        if (!fragment.isSearchOpen) {
            fragment.showSearch();
        }
    }
}
