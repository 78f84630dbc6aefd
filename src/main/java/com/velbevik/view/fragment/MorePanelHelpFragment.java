package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * The help articles of the guide (article category 22); a tap shows the article.
 */
public class MorePanelHelpFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** Category of the help articles */
	private static final String HELP_CATEGORY = "22";

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();
		AttractionDao dao = getDao();
		if (dao != null) {
			try {
				// The query may throw or return null; either way the list ends up empty instead of
				// the view failing.
				articles = dao.getArticlesForTrips(HELP_CATEGORY);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		listView.setAdapter(new MorePanelAdapter2(this, articles != null ? articles : new ArrayList<ArticleItem>()));
		return listView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArticleItem item = (ArticleItem) parent.getItemAtPosition(position);
		AttractionDao dao = getDao();
		// A tap is ignored without a row, a database or a live fragment, since loading and opening
		// the article need all three.
		if (item == null || dao == null || isFragmentGone()) {
			return;
		}
		Article article = dao.getArticle(item.id);
		String text = article != null ? article.textHtml : null;
		// The article's own title wins; the row's title is used when the article is missing or has
		// no title, and the text then stays null.
		String title = article != null && article.title != null ? article.title : item.title;
		ActivityNavigator.getInstance().openWebView(getActivity(), text, title,
				"file://" + StoragePaths.getInstance(getAppContext()).getCurrentLocaleGraphicsDir(getAppContext()), false);
	}
}
