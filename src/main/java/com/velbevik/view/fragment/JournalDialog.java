package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

import java.util.ArrayList;

/**
 * What to add to the trip journal: a note or a picture; with the journal online ("KY_DATA" true),
 * also its link and its publication.
 */
public class JournalDialog extends BaseAlertDialogFragment {

	private static final int NOTE = 0;
	private static final int PICTURE = 1;
	private static final int LINK = 2;
	private static final int PUBLISH = 3;

	@Override
	protected AlertDialog createDialog() {
		final boolean online = getArguments() != null && getArguments().getBoolean("KY_DATA");
		final ArrayList<Integer> actions = new ArrayList<Integer>();
		final ArrayList<String> labels = new ArrayList<String>();
		actions.add(NOTE);
		labels.add(getString(R.string.Write_a_note));
		actions.add(PICTURE);
		labels.add(getString(R.string.add_picture));
		if (online) {
			actions.add(LINK);
			labels.add(getString(R.string.Link_to_your_journal));
			actions.add(PUBLISH);
			labels.add(getString(R.string.Publish));
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setTitle(R.string.My_Trip_Journal);
		builder.setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final FragmentActivity activity = getActivity();
				if (activity != null && !isDismissed()) {
					switch (actions.get(which)) {
					case NOTE:
						ActivityNavigator.openJournalEditNote(activity, -1, -1);
						break;
					case PICTURE:
						ActivityNavigator.openAddJournalPicture(activity);
						break;
					case LINK:
						ActivityNavigator.openShareJournalLink(activity);
						break;
					default:
						ActivityNavigator.openPublishJournal(activity);
						break;
					}
				}
				dismissAllowingStateLoss();
			}
		});
		return builder.create();
	}
}
