package com.velbevik.view.fragment;

import com.skobbler.ngx.search.SKSearchResult;

public interface SearchPoiCallback {
    String getQuery();

    void onItemSelected(int i, int i2, int i3, String str);

    void onSearchResultSelected(SKSearchResult sKSearchResult, String str);
}
