package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

import java.util.ArrayList;

/**
 * The Facebook posts saved until a connection is available (the "post_*" entries of the guide's
 * parameters): each can be shared now or deleted. A long click selects a row and shows its delete button.
 */
public class SavedItemsActivity extends AbstractFacebookActivity implements LoaderManager.LoaderCallbacks<ArrayList<SavedItem>> {

	ListView listView;
	SavedItem selectedItem;
	boolean inSelectionMode;
	long selectedItemId = -1;
	private TextView noItemView;

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.saved_items_activity);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Share_on_Facebook);
		noItemView = (TextView) findViewById(R.id.noItemTV);
		listView = (ListView) findViewById(R.id.savedItemsLV);
		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Shares the selected post on Facebook; once it is handed to Facebook it is no longer kept.
	 *
	 * @param requestCode the kind of post (see AbstractFacebookActivity.shareContent)
	 */
	final void shareItem(final int requestCode) {
		shareWhenOnline(requestCode);
		if (selectedItem != null && AbstractFacebookActivity.isLoggedIn()) {
			getGuideDao().deleteParam(selectedItem.action);
			selectedItem = null;
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public Loader<ArrayList<SavedItem>> onCreateLoader(final int id, final Bundle args) {
		return new AsyncTaskLoader<ArrayList<SavedItem>>(getApplicationContext()) {

			@Override
			protected void onStartLoading() {
				forceLoad();
			}

			@Override
			public ArrayList<SavedItem> loadInBackground() {
				return getGuideDao().getPosts();
			}
		};
	}

	@Override
	public void onLoadFinished(final Loader<ArrayList<SavedItem>> loader, final ArrayList<SavedItem> items) {
		if (isFinishing() || listView == null) {
			return;
		}
		final ArrayList<SavedItem> rows = items != null ? items : new ArrayList<SavedItem>();
		noItemView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new SavedItemsAdapter(this, rows));
	}

	@Override
	public void onLoaderReset(final Loader<ArrayList<SavedItem>> loader) {
		if (listView != null) {
			listView.setAdapter(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		noItemView = null;
		selectedItem = null;
	}

	@Override
	public void handleBack() {
		if (inSelectionMode) {
			inSelectionMode = false;
			selectedItemId = -1;
			if (listView != null && listView.getAdapter() != null) {
				((SavedItemsAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		} else {
			ActivityNavigator.getInstance().openMorePanelList(this);
		}
	}
}
