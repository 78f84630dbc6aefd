/*
 * Callback for the destination photo: isPending drops any bitmap, keeps the view visible (0 is
 * View.VISIBLE), sets the default destination background and returns false; notifyShown does
 * nothing.
 */
package com.velbevik.view;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.ImageCallback;

final class DestinationImageCallback implements ImageCallback {

	final GuideVoyageActivity activity;
	final DestinationViewHolder holder;

	DestinationImageCallback(DestinationViewHolder viewHolder, GuideVoyageActivity guideVoyageActivity) {
		holder = viewHolder;
		activity = guideVoyageActivity;
	}

	@Override
	public final void notifyShown() {

	}

	@Override
	public final boolean isPending() {
		holder.photoView.setImageBitmap(null);
		holder.photoView.setVisibility(0);
		holder.photoView.setBackgroundResource(R.drawable.default_destination_bkg);
		return false;
	}
}
