/*
 * Handles a tap on a list row by taking that row's article from the activity's adapter, storing
 * its id as the current article, and asking the activity to open it.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.model.ArticleItem;

final class GuideGeneralInfoListActivity$1 implements AdapterView.OnItemClickListener {
	final GuideGeneralInfoListActivity activity;

	GuideGeneralInfoListActivity$1(GuideGeneralInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ArticleItem articleToOpen = (ArticleItem) this.activity.listView.getAdapter().getItem(position);
		// handleBack reads this id later to find the level to go back to.
		this.activity.appSettings.setIntPref("CURRENT_ARTICLE", articleToOpen.id);

		GuideGeneralInfoListActivity.openArticle(this.activity, articleToOpen);
	}
}
