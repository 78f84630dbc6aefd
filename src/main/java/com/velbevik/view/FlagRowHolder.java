/*
 * Caches a row's flag ImageView so FlagAdapter can bind recycled rows without calling findViewById
 * again.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;

final class FlagRowHolder {
	public FlagRowHolder(final PurchaseOptionsDialog parentDialog, final View row) {
		this.parentDialog_fail = parentDialog;
		flagImage = (ImageView) row.findViewById(R.id.photoIV);
	}

	final PurchaseOptionsDialog parentDialog_fail;
	public final ImageView flagImage;
}
