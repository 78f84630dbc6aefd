/*
 * Tracks edits to the search field. While search is open, each change stores the text on the
 * fragment, shows the indicator only for text longer than 2 characters, and reloads the data.
 * While search is closed, any non-empty text opens the search instead.
 */
package com.velbevik.view.fragment.browser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.util.AppUtils;

final class SearchTextWatcher implements TextWatcher {
    final GuideBrowserFragment fragment;
    final View indicator;

    SearchTextWatcher(final GuideBrowserFragment fragment, final View indicator) {
        super();
        this.fragment = fragment;
        this.indicator = indicator;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)  { }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        try {
            if (fragment.isSearchOpen) {
                fragment.searchText = s.toString();
                // For example, "ab" keeps the indicator hidden and "abc" shows it. The data is
                // reloaded at every length.
                if (fragment.searchText != null && fragment.searchText.length() > 2) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.INVISIBLE);
                }
                fragment.reloadData();
            } else if (s != null && s.length() > 0) {
                fragment.showSearch();
            }
        } catch (Exception e) {
            // A failure while handling a change is logged, so typing goes on.
            AppUtils.logException(e, false);
        }
    }

    @Override
    public final void afterTextChanged(final Editable s) { }
}
