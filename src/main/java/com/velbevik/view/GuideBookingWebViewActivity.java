/*
 * Web view screen for booking pages. checkServices cancels the notification that launched the
 * screen, if any, and wires the share button and the previous/next navigator. It then raises
 * handler message 95, which the client in GuideBookingWebViewActivity$1 clears once a page
 * finishes. The PageInfo getters build preference keys scoped to this class and the current
 * session, and getName2, getImageUrl and getCode return null.
 */
package com.velbevik.view;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.util.SessionUtils;

public class GuideBookingWebViewActivity extends WebViewActivity implements PageInfo {

	BookingWebViewNavigator pictureNavigator;
	/**
	 * The client is created with the instance so createWebViewClient can hand it out when the base
	 * class asks for it.
	 */
	WebViewClient webViewClient = new GuideBookingWebViewActivity$1(this);

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		Intent localIntent = getIntent();
		// -1 is the default that means no notification id came with the intent; "notification" is
		// the NOTIFICATION_SERVICE name.
		if ((localIntent != null) && (localIntent.getIntExtra("NOTIFICATION_ID", -1) != -1)) {
			((NotificationManager) getSystemService("notification")).cancel(localIntent.getIntExtra("NOTIFICATION_ID", -1));
		}
		findViewById(R.id.shareEmailBtn).setOnClickListener(new GuideBookingWebViewActivity$2(this));
		RelativeLayout localRelativeLayout1 = (RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout localRelativeLayout2 = (RelativeLayout) findViewById(R.id.nextPictureRL);
		pictureNavigator = new BookingWebViewNavigator(this, localRelativeLayout1, localRelativeLayout2);
		sendHandlerMessage(95);
	}

	@Override
	protected void onDestroy() {
		// Nulling the navigator lets the page-finished callback see that the screen is gone.
		pictureNavigator = null;
		if (webViewClient != null)
			webViewClient = null;
		super.onDestroy();
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.guide_booking_web_view_activity;
	}
	
	@Override
	protected final WebViewClient createWebViewClient() {
		return webViewClient;
	}
	
	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	public final String getCurrentSubjectKey() {
		// ensureSession runs first so getSessionId has a session to read. Each key here, and in
		// getSubtitle, getPoiIdKey, getType and getLink, joins a prefix, the class name and the
		// session id, so values stored in one session are not read back in another.
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getSubtitle() {
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_" + getClass().getName() + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getCode() {
		return null;
	}

	@Override
	public final String getPoiIdKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_" + getClass().getName() + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getType() {
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + SessionUtils.getSessionId();
	}
	@Override
	public final String getLink() {
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + getClass().getName() + "_" + SessionUtils.getSessionId();
	}
}
