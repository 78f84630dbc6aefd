/*
 * The constructor looks up three buttons and two spacer views in the given layout and makes itself
 * the click listener of the three buttons. onClick reads the fragment's point of interest at the
 * time of the tap, not at construction, so each tap acts on whatever point the page shows then.
 * The two spacers are only stored for other code to use.
 */
package com.velbevik.view.helper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.LinkOpener;
import com.depaso.euskadiguide.R;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.poi.PoiDetailFragment;

/**
 * The contact buttons of the detail page: call, web site, e-mail, between two spacers. A tap calls
 * the number, opens the site or writes a mail to the point of interest shown.
 */
public final class PoiActionViews implements View.OnClickListener {

	final PoiDetailFragment fragment;
	public View phoneView;
	public View websiteView;
	public View emailView;
	public View leadingView;
	public View trailingView;

	/**
	 * findViewById gives null for an id the layout lacks, and setOnClickListener on null throws,
	 * so the layout must hold all three buttons.
	 */
	public PoiActionViews(View view, PoiDetailFragment fragment) {
		this.fragment = fragment;
		phoneView = view.findViewById(R.id.callBtn);
		websiteView = view.findViewById(R.id.visitWebSiteBtn);
		emailView = view.findViewById(R.id.sendMailBtn);
		leadingView = view.findViewById(R.id.actionsLeadingSpace);
		trailingView = view.findViewById(R.id.actionsTrailingSpace);
		phoneView.setOnClickListener(this);
		websiteView.setOnClickListener(this);
		emailView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		PointOfInterest2 poi = fragment.getPoi();
		// A tap before the point is loaded or after the fragment has left its activity does
		// nothing.
		if (poi == null || fragment.getActivity() == null) {
			return;
		}
		// A failed launch, such as an ActivityNotFoundException when no app handles the intent, is
		// logged and not rethrown.
		try {
			// The tapped view is matched by identity, and a button whose field is null or empty
			// does nothing.
			if (v == phoneView && !AppUtils.isNullOrEmpty(poi.phone)) {
				v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, GuideUtils.buildTelUri(poi.phone)));
			} else if (v == websiteView && !AppUtils.isNullOrEmpty(poi.homepage)) {
				LinkOpener.ensureInstance().openExternalUrl(poi.homepage, fragment.getActivity());
			} else if (v == emailView && !AppUtils.isNullOrEmpty(poi.email)) {
				v.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + poi.email)));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
