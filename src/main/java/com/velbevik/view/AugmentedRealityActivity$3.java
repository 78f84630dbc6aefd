/*
 * Click handler for the upgrade button of the free version: it makes sure a session exists, then
 * starts a purchase of the product id read from that session.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.velbevik.util.SessionUtils;

final class AugmentedRealityActivity$3 implements View.OnClickListener {
	AugmentedRealityActivity$3(AugmentedRealityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		final Context applicationContext = activity.getApplicationContext();
		SessionUtils.ensureSession(applicationContext);
		
		activity.startPurchase(SessionUtils.getProductId(applicationContext),
				true);
	}

	private final AugmentedRealityActivity activity;
}
