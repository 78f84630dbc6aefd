// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services): the stand-ins in
// stubs/ are the services here, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	GoogleApiAvailability() {
	}

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** The errors a user can mend (install, update or enable the services), as in the real class. */
	public final boolean isUserResolvableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED
				|| errorCode == ConnectionResult.SERVICE_INVALID;
	}

	/** There is no Play Store to send the user to: no dialog is shown. */
	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
		return false;
	}
}
