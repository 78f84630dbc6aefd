package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.lang.ref.WeakReference;

/**
 * Ends the currency update of the converter: closes the waiting dialog, tells how the update went
 * (the message is the text's string id), converts at the new rates and shows the new update date.
 */
final class CurrencyHandler extends Handler {
	private final WeakReference<CurrencyConverterActivity> activityRef;

	CurrencyHandler(final CurrencyConverterActivity activity) {
		activityRef = new WeakReference<CurrencyConverterActivity>(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			final CurrencyConverterActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.notifyProgress(93);
				GuideUtils.showShortToast(activity, msg.what);
				if (msg.what == R.string.Currency_Update_Done) {
					activity.baseRate = activity.getGuideDao().getCurrency().rate;
					final Currency2 currency = AppPreferences.getCurrency(activity.getGuideDao());
					if (currency != null) {
						activity.targetRate = currency.rate;
					}
				}
				if (msg.what == R.string.Currency_Update_Done && activity.lastUpdateView != null) {
					activity.lastUpdateView.setText(activity.getLastUpdateText());
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
