package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;

import java.util.ArrayList;

/**
 * The panel of the "More" tab: the log in (the profile once a user is logged in), restoring a purchase, the
 * trip journal, the guide's information, the settings, the update of the guide, the weather, the
 * search, the currency converter, other destinations, about and help. A tap on a row is handled by
 * {@link MoreItemViewHolder}.
 */
public class MorePanelFragment extends BaseFragment {

	/** Ids of the rows, as {@link MoreItemViewHolder} handles them */
	static final int LOGIN = -1015;
	static final int RESTORE_PURCHASE = -102;
	static final int TRIP_JOURNAL = -3;
	static final int MORE_INFO = 1;
	static final int SETTINGS = -100;
	static final int UPDATE = -106;
	static final int WEATHER = -107;
	static final int SEARCH = -2;
	static final int CURRENCY_CONVERTER = -5;
	static final int OTHER_DESTINATIONS = 409;
	static final int ABOUT = 6;
	static final int HELP = 22;

	AppPreferences preferences;
	private RecyclerView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = AppPreferences.getInstance(getAppContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new RecyclerView(getActivity());
		listView.setLayoutManager(new LinearLayoutManager(getAppContext()));
		showItems(AccountUtils.isLoggedIn(getAppContext()));
		return listView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	/**
	 * Shows the rows; the account row logs in, or shows the profile of the user logged in
	 */
	private void showItems(boolean loggedIn) {
		if (listView == null) {
			return;
		}
		ArrayList<ArticleItem> items = new ArrayList<ArticleItem>();
		items.add(new ArticleItem(LOGIN, getString(loggedIn ? R.string.My_account : R.string.Log_in), null));
		items.add(new ArticleItem(RESTORE_PURCHASE, getString(R.string.Restore_purchased), null));
		items.add(new ArticleItem(TRIP_JOURNAL, getString(R.string.My_Trip_Journal), null));
		items.add(new ArticleItem(MORE_INFO, getString(R.string.More_info), null));
		items.add(new ArticleItem(SETTINGS, getString(R.string.Settings), null));
		items.add(new ArticleItem(UPDATE, getString(R.string.Update_the_guide), null));
		items.add(new ArticleItem(WEATHER, "", null));
		items.add(new ArticleItem(SEARCH, getString(R.string.Search), null));
		items.add(new ArticleItem(CURRENCY_CONVERTER, getString(R.string.Currency_converter), null));
		items.add(new ArticleItem(OTHER_DESTINATIONS, getString(R.string.Other_destinations), null));
		items.add(new ArticleItem(ABOUT, getString(R.string.About), null));
		items.add(new ArticleItem(HELP, getString(R.string.Help), null));
		listView.setAdapter(new MorePanelAdapter(this, items));
	}

	/**
	 * @return the current guide's database
	 */
	public final AttractionDao getGuide() {
		return getDao();
	}

	/**
	 * @return the article of the id in the app's language, or null
	 */
	public final Article getArticle(int articleId) {
		AttractionDao dao = getGuide();
		return dao != null && articleId > 0 ? dao.getArticle(articleId) : null;
	}

	/**
	 * Records that the "About" page is opened
	 */
	public final void handleAboutItem(ArticleItem item) {
		if (getActivity() instanceof AbstractMtripActivity && item != null) {
			((AbstractMtripActivity) getActivity()).sendScreenView("More/" + item.title, true);
		}
	}

	/**
	 * Ends a restore of the purchases that found none for the guide: tells the user so, and shows the panel
	 * again (the profile row once a session or an account exists)
	 *
	 * @param hasSession whether a session exists
	 */
	public final void loadUserData(boolean hasSession) {
		if (!isFragmentGone()) {
			Context context = getAppContext();
			((AbstractMtripActivity) getActivity()).showInfoMessage(R.string.No_purchase_to_restore);
			showItems(hasSession || AccountUtils.isLoggedIn(context));
		}
	}
}
