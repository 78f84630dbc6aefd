/*
 * The hosting activity implements this to receive selected search rows and search results with the
 * query.
 */
package com.velbevik.view.fragment;

import com.skobbler.ngx.search.SKSearchResult;

public interface SearchPoiCallback {
    String getQuery();

    void onItemSelected(int poiId, int position, int tripId, String query);

    void onSearchResultSelected(SKSearchResult searchResult, String query);
}
