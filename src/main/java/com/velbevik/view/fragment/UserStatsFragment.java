/*
 * Fragment that shows four user statistics and a share button. onCreateView binds the count views
 * and starts StatsLoadTask, which fills them in later. onDestroy clears the references, and the
 * task checks isGone before it writes.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.FacebookShareDialog;

public final class UserStatsFragment extends BaseFragment {
	/**
	 * These are package-private so StatsLoadTask can write the loaded counts into them, and they
	 * are null after onDestroy.
	 */
	TextView visitedCityView;
	TextView visitedPlacesView;
	TextView reviewsLeftView;
	TextView picturesSuggestedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_profile_stats_fragment, container, false);

		// tripInfoLL is made visible here, whatever the layout's default visibility.
		view.findViewById(R.id.tripInfoLL).setVisibility(View.VISIBLE);
		view.findViewById(R.id.shareBtn).setOnClickListener(new ShareClickListener(this));
		visitedCityView = (TextView) view.findViewById(R.id.visitedCityBtn);
		visitedPlacesView = (TextView) view.findViewById(R.id.visitedPlacesBtn);
		reviewsLeftView = (TextView) view.findViewById(R.id.reviewsLeftBtn);
		picturesSuggestedView = (TextView) view.findViewById(R.id.picturesSuggestedBtn);

		// The stats are reloaded every time the view is created.
		new StatsLoadTask(this).execute();

		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		visitedCityView = null;
		visitedPlacesView = null;
		reviewsLeftView = null;
		picturesSuggestedView = null;
	}

	/**
	 * Opens the share dialog, or the login chooser when the user is logged out
	 */
	static final class ShareClickListener implements View.OnClickListener {

		private final UserStatsFragment outer;

		ShareClickListener(UserStatsFragment userstatsfragment) {
			outer = userstatsfragment;
		}

		@Override
		public final void onClick(View view) {
			
			// Login is checked at click time, so a sign-in made elsewhere takes effect without
			// rebuilding the view.
			if (AccountUtils.isLoggedIn(outer.getActivity().getApplicationContext())) {
				
				ActivityNavigator.getInstance();
				FacebookShareDialog.newInstance(outer.getActivity().getSupportFragmentManager());
				
			} else {
				
				ActivityNavigator.getInstance();
				// 54 is passed twice, the same code UserProfileFragment uses for its login
				// request.
				ActivityNavigator.openLoginChooser(54, (AbstractMtripActivity) outer.getActivity(), 54);
			}
		}
	}
}
