/*
 * Shows the same change-picture dialog as the postcard version it inherits from, but inflates its
 * own layout and reports false for the keep-button check.
 */
package com.velbevik.view;

import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;

public class DialogChangePicturePoiActivity extends DialogChangePicturePostCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.dialog_change_picture_poi_activity;
	}

	@Override
	public final boolean shouldShowKeepButton() {
		return false;
	}

}
