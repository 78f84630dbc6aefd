package com.velbevik.view.fragment;

import android.content.Context;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * The footer of the preview lists: the offer to upgrade to the premium guide, hidden once the guide
 * is bought.
 */
public final class PreviousFooterFragment {

	private PreviousFooterFragment() {
	}

	/**
	 * Wires the upgrade button of the footer to the purchase of the guide
	 * 
	 * @param footer the footer (preview_footer_fragment or upgrade_to_premium_banner)
	 * @param activity the screen showing it
	 */
	public static void bindPromo(View footer, final AbstractMtripActivity activity) {
		if (footer == null || activity == null) {
			return;
		}
		if (activity.isPremium()) {
			footer.setVisibility(View.GONE);
			return;
		}
		footer.setVisibility(View.VISIBLE);
		View upgradeButton = footer.findViewById(R.id.upgradeBtn);
		if (upgradeButton == null) {
			upgradeButton = footer;
		}
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!activity.isFinishing()) {
					Context context = activity.getApplicationContext();
					SessionUtils.ensureSession(context);
					activity.startPurchase(SessionUtils.getProductId(context), true);
				}
			}
		});
	}
}
