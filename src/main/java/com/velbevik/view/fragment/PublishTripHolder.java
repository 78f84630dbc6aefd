/*
 * Holds the publish row: its button first requires network access, then a logged-in account, then
 * opens either the share-progress screen (journal already published) or the publish screen. A user
 * who is not logged in is sent to the login chooser instead.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.view.AbstractMtripActivity;

final class PublishTripHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
	final TripJournalAdapter adapter;
	public final TextView publishTripText;

	public PublishTripHolder(final TripJournalAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		publishTripText = (TextView) itemView.findViewById(R.id.publishTripTV);
		itemView.findViewById(R.id.publishTripBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNetworkAvailable gets the not-connected message id; when it returns false
				// nothing else happens.
				if (((AbstractMtripActivity) adapter.owner.getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
					if (AccountUtils.isLoggedIn(adapter.owner.getActivity().getApplicationContext())) {
						if (adapter.owner.getJournalDao().isPublished()) {
							ActivityNavigator.getInstance().openShareJournalProgress((AbstractMtripActivity) adapter.owner.getActivity());
						} else {
							ActivityNavigator.getInstance().openPublishJournal((AbstractMtripActivity) adapter.owner.getActivity());
						}
					} else {
						// 53 is passed as both the first and the last argument to the login
						// chooser.
						ActivityNavigator.getInstance().openLoginChooser(53, (AbstractMtripActivity) adapter.owner.getActivity(), 53);
					}
				}
			}
		});
	}
}
