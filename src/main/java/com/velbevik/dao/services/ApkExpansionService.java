/*
 * Gives the expansion-file downloader service the licensing public key, the salt and the alarm
 * receiver class name that it asks for through these overrides.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.services.ApkExpansionReceiver;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

public class ApkExpansionService extends DownloaderService {

	// The public key is stored encrypted in the string resources
	@Override
	public final String getPublicKey() {
		final Context context = getApplicationContext();
		String result = null;

		try {
			// The key is decrypted from three string resources each time this is called.
			result = Utils.decryptDesCbc(context.getString(R.string.ma_pi_sk), 
										 context.getString(R.string.ma_pi_em),
										 context.getString(R.string.ma_pi_ss));
		}
		catch (Exception e) {
			// A decryption failure is logged, not rethrown, so the caller gets null instead of a
			// key.
			AppUtils.logException(e, false);
		}

		return result;
	}

	@Override
	public final byte[] getSALT() {
		return GuideUtils.getSalt(getApplicationContext().getResources());
	}

	@Override
	public final String getAlarmReceiverClassName() {
		// Returns the receiver's fully qualified class name.
		return ApkExpansionReceiver.class.getName();
	}
}
