/*
 * Click handler for the description button: it stores the Description title resource and the
 * activity's current description text in the shared AddAPoiEditHelper instance, then opens the
 * edit-field screen through ActivityNavigator.
 */
package com.velbevik.view;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.edit.AddAPoiEditHelper;

/**
 * Add description button.
 * 
 */
final class AddPoiDescriptionClickListener implements View.OnClickListener {
	final AddAPoiActivity activity;

	/**
	 * @param activity
	 */
	public AddPoiDescriptionClickListener(final AddAPoiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		final AddAPoiEditHelper addAPoiEditHelper = AddAPoiEditHelper.getInstance();
		// Both helper fields must be set before openEditField runs, because that call receives
		// only the activity and no text or title.
		addAPoiEditHelper.titleResId  = R.string.Description;
		addAPoiEditHelper.text     = activity.getDescriptionText();
		ActivityNavigator.getInstance();
		ActivityNavigator.openEditField(activity);
	}

}
