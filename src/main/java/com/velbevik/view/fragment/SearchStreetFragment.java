/*
 * Lets the user type a street name and lists matching streets from the guide database. Each text
 * change cancels and reposts searchRunnable on the handler. When the runnable finally runs, it
 * restarts loader 0 with the current query, and the finished cursor is swapped into the adapter.
 * Tapping a row sends a search result carrying the row's id, together with the query, to the host
 * activity, which must implement SearchPoiCallback. The query, views, handler and runnable are
 * shared by these callbacks and are nulled in onDestroy.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.CursorLoaderBase;
import com.skobbler.ngx.search.SKSearchResult;

public class SearchStreetFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
  private LayoutInflater inflater;

  private SearchStreetAdapter adapter;

  private ListView poiListView;

  View cleanButton;

  EditText searchEditText;

  String query;

  View waitingView;

  /**
   * Stores the initial query under the "msg" key, and onCreateView reads it back as the search
   * text.
   */
  public static SearchStreetFragment newInstance(final String message) {
    final SearchStreetFragment fragmentFirst = new SearchStreetFragment();
    final Bundle args = new Bundle();
    args.putString(getArgumentKey(), message);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }

  public static String getArgumentKey() {
    return "msg";
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View fragment = inflater.inflate(R.layout.search_street_fragment, container, false);
    this.waitingView = fragment.findViewById(R.id.waitingPB);
    this.query = getArguments().getString(getArgumentKey(), ""); // none handed: the text typed, as SearchFragment
    searchEditText = (EditText) fragment.findViewById(R.id.searchEditText);
    poiListView = (ListView) fragment.findViewById(R.id.poinOfInterestLV);
    poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                              final long id) {

        // Rows without a tag ignore the click; a tag is cast to PoiViewHolder, and its poiId
        // becomes the id of a new search result.
        final Object tag = view.getTag();
        if (tag != null) {
          final PoiViewHolder tagAsPoi = (PoiViewHolder) tag;
          final SKSearchResult result = new SKSearchResult();
          result.setId(tagAsPoi.poiId);
          ((SearchPoiCallback) getActivity()).onSearchResultSelected(result, query);
          AppUtils.hideKeyboard(getActivity());
        }
      }
    });
    adapter = new SearchStreetAdapter(this);
    cleanButton = fragment.findViewById(R.id.cleanITV);
    cleanButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        // Clearing the text fires onTextChanged with empty text, which cancels the pending search
        // and hides this button. The spinner is hidden here as well, because beforeTextChanged has
        // just shown it.
        searchEditText.setText("");
        waitingView.setVisibility(View.INVISIBLE);
      }
    });

    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before,
          final int count) {
        // Text equal to the hint string counts as empty, so it neither shows the clean button nor
        // starts a search.
        if (!isInactive()) {
          if (s == null || s.toString().equalsIgnoreCase(getString(R.string.Search_Poi_or_street_by_name))
              || s.length() <= 0) {
            if (waitingView != null) {
              // 4 is View.INVISIBLE.
              waitingView.setVisibility(4);
            }
            if (handler != null && searchRunnable != null) {
              handler.removeCallbacks(searchRunnable);
            }
            if (cleanButton != null) {
              cleanButton.setVisibility(View.GONE);
            }
          } else {
            if (cleanButton != null) {
              cleanButton.setVisibility(View.VISIBLE);
            }
            // query is non-null from onCreateView, which defaults it to "", until onDestroy sets
            // it to null; after that, typed text is no longer recorded.
            if (query != null) {
              query = s.toString();
            }

            // restart the delayed search on every change
            if (handler != null && searchRunnable != null) {
              handler.removeCallbacks(searchRunnable);
              // Typing "abc" quickly posts three times, but each post removes the one before, so a
              // single load runs 750 ms after the last key.
              handler.postDelayed(searchRunnable, 750L);
            }
          }
        }
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count,
          final int after) {
        // Runs before every edit, clearing included; the spinner stays until searchRunnable runs
        // or the text becomes empty.
        if (waitingView != null) {
          waitingView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(final Editable s) {}
    });

    // The initial text goes through the watcher like typed text, so a non-empty query schedules a
    // search when the fragment is not inactive.
    if (!AppUtils.isNullOrEmpty(query)) {
      searchEditText.setText(query);
    }
    // Only the page currently shown to the user takes focus and opens the keyboard.
    if (getUserVisibleHint()) {
      searchEditText.requestFocus();
      searchEditText.requestFocusFromTouch();
      ViewUtils.showKeyboard(searchEditText);
    }
    return fragment;
  }

  Runnable searchRunnable = new Runnable() {
    @Override
    public void run() {
      // The waitingView null check also covers a post that is still pending after onDestroy has
      // nulled the fields, so that post does nothing.
      if (!isInactive() && waitingView != null) {
        final Bundle extras = new Bundle();
        extras.putString(getArgumentKey(), query);
        // The query travels in the bundle and is read back in onCreateLoader; restarting replaces
        // any earlier load for id 0.
        getLoaderManager().restartLoader(0, extras, SearchStreetFragment.this);
        waitingView.setVisibility(View.INVISIBLE);
      }
    }

  };

  /**
   * Created on the constructing thread, so posted searches run on that thread's looper.
   */
  Handler handler = new Handler();

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Loader 0 is destroyed while getLoaderManager is still used, before the fields it relies on
    // are nulled.
    getLoaderManager().destroyLoader(0);
    inflater = null;
    adapter = null;
    query = null;
    poiListView = null;
    cleanButton = null;
    waitingView = null;
    handler = null;
    searchRunnable = null;
    searchEditText = null;
  }

  /**
   * Fetched from the activity on first use and kept until onDestroy.
   */
  public final LayoutInflater getInflater() {
    if (inflater == null) {
      inflater = (LayoutInflater) getActivity()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    return inflater;
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
    return new CursorLoaderBase(getActivity()) {

      @Override
      protected void onStartLoading() {
        super.onStartLoading();
      }

      @Override
      public Object loadInBackground() {
        return loadCursor();
      }

      @Override
      public Cursor loadCursor() {
        // Runs off the main thread; the argument is the query string searchRunnable put under
        // "msg".
        return getDao().searchStreets(
            bundle.getString(getArgumentKey()));
      }
    };
  }

  @Override
  public void onLoadFinished(final Loader loader, final Object data) {
    final Cursor cursor = (Cursor) data;
    // The new cursor replaces the adapter's previous one, and the adapter is set on the list again
    // after each load.
    adapter.swapCursor(cursor);
    poiListView.setAdapter(adapter);
  }

  @Override
  public void onLoaderReset(final Loader arg0) {
    // Drops the cursor so the adapter no longer reads one the loader is releasing.
    adapter.swapCursor(null);
  }
}
