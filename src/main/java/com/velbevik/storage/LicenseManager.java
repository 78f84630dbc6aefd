/*
 * Runs the app's license check through one of two checkers and tracks retries with a small state
 * counter. The constructors build the checker and record themselves in a static field. The LVL
 * checker is built from a key decrypted out of three string resources. checkLicenseWithRetry steps
 * state from 0 to 1 to 2: the first call verifies, the second waits and verifies again or shows a
 * try-again alert, and later calls report the retry count. verifyLicense hands the caller's
 * callback to whichever checker is active, and destroy and initialize set state back to 0.
 */
package com.velbevik.storage;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

/**
 * Manages license verification (Google or Samsung)
 */
public final class LicenseManager {

	/**
	 * The runnable in checkLicenseWithRetry reads and advances this value; destroy and initialize
	 * set it back to 0 so the next call starts with a plain check.
	 */
	public int state = 0; // 0=start,1=started,2=retrying

	/**
	 * When true, the activity constructor builds only the zirconia checker, and verifyLicense then
	 * never touches licenseChecker.
	 */
	boolean		useZirconia = false; // should the Samsung zirconia license check be used instead of Google's
	com.samsung.zirconia.e 			zirconiaChecker;
	private com.android.vending.licensing.g 	licenseChecker;

	private static LicenseManager current; // the last manager made, which initialize() puts back to its start state
	
	/**
	 * Registers itself as current before building, so initialize reaches this manager even if
	 * building throws. Any exception is only logged, which leaves the checker null.
	 */
	public LicenseManager(AbstractMtripActivity activity) {
		current = this;
		try {
			state = 0;
			if (useZirconia) {
				zirconiaChecker = new com.samsung.zirconia.e(activity);
			}
			else {
				final Context context = activity.getApplicationContext();
		        licenseChecker = new com.android.vending.licensing.g(context, Utils.decryptDesCbc(
		                		context.getString(R.string.ma_pi_sk), 
		                		context.getString(R.string.ma_pi_em), 
		                		context.getString(R.string.ma_pi_ss)));
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * A manager for Google's license check, made from a context (the Samsung check needs an activity).
	 */
	public LicenseManager(Context context) {
		current = this;
		try {
			state = 0;
			// Same key setup as the activity constructor, but the LVL checker is always built here
			// and gets the application context.
			licenseChecker = new com.android.vending.licensing.g(context.getApplicationContext(), Utils.decryptDesCbc(
					context.getString(R.string.ma_pi_sk),
					context.getString(R.string.ma_pi_em),
					context.getString(R.string.ma_pi_ss)));
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Puts the last manager made back to its start state, so that its next check starts over.
	 */
	public static void initialize() {
		if (current != null) {
			current.state = 0;
		}
	}

	/**
	 * Sets state back to 0 and calls a() on the LVL checker; the zirconia checker is only dropped.
	 */
	public final void destroy() {
		state = 0;
		if (licenseChecker != null) licenseChecker.a();
		if (zirconiaChecker != null) zirconiaChecker = null;
	}
	
	/**
	 * First call (state 0) verifies at once. The second call (state 1) waits, then verifies again
	 * or shows an alert. Calls in state 2, or a second call whose wait or check threw, report
	 * retrycount through callback.b.
	 */
	public final void checkLicenseWithRetry(final com.android.vending.licensing.i callback, final int retrycount, final AbstractMtripActivity activity) {
		new Thread(new Runnable() {
			private int retries = -1;
			
			@Override
			public void run() {
				if (state == 0) {
					state = 1;
					verifyLicense(callback); // try standard license check
				}
				else {
					if (state == 1) {
						state = 2;
						try {
							// Pauses 30 000 ms, half a minute, before the second attempt.
							Thread.sleep(30000); // wait before the second try
							if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
								verifyLicense(callback); // try again
							}
							else { // no internet yet, so ask the user
								if (retries > 0) {
									BaseAlertDialogFragment.showAlert(activity.getSupportFragmentManager(), 
											ViewUtils.getDialogTarget(activity),
											activity.getString(R.string.try_again),
											activity.getString(R.string.A_connection_to_the_Internet_is_required_to_activate_the_mTrip_guide_for_the_first_time__),
											activity.getString(R.string.You_are_not_connected_to_the_Internet),
											7
									);
								}
								else {
									BaseAlertDialogFragment.showAlert(activity.getSupportFragmentManager(), 
											ViewUtils.getDialogTarget(activity),
											activity.getString(R.string.try_again),
											activity.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__),
											activity.getString(R.string.You_are_not_connected_to_the_Internet),
											7
									);
								}
							}
							// Returning skips callback.b, so the result arrives only through
							// verifyLicense's callback or through the user's answer to the alert.
							return;
						}
						catch (InterruptedException e) {
							// falls through to the callback below
						}
						catch (Exception e) {
							// falls through to the callback below
						}
					}
					// Reached in state 2, or after the wait or network check threw; the retry
					// count comes back unchanged.
					callback.b(retrycount);
				}
			}
		}).run();
	}

	/**
	 * Runs the license check: Samsung zirconia check or Google license check (LVL)
	 */
	public final void verifyLicense(final com.android.vending.licensing.i callback) {
		if (useZirconia) {
			if (zirconiaChecker != null) {
				// The listener is registered before zirconiaChecker.a() starts the check, so it
				// receives the outcome.
				zirconiaChecker.a(new com.samsung.zirconia.b() {
					@Override
					public void a() {
						callback.a();
					}
					@Override
					public void b() {
						// On failure, result code 11 maps to callback.b() with no argument. Every
						// other code, and a checker dropped by destroy meanwhile, maps to j.g.
						if (zirconiaChecker != null) {
							switch (zirconiaChecker.b()) {
					        case 11 :
					        	callback.b();
					        	break;
					        case 21 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 22 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 23 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 31 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 50 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 61 :
					        	callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 62 :
								callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 71 :
								callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 81 :
								callback.a(com.android.vending.licensing.j.g);
					            break;
					        case 82 :
								callback.a(com.android.vending.licensing.j.g);
					            break;
					        default :
								callback.a(com.android.vending.licensing.j.g);
					            break;
						}
					}
					else {
						callback.a(com.android.vending.licensing.j.g);
					}
				}
				});
				zirconiaChecker.a();
			}
		}
		else { // google's LVL
			if (licenseChecker != null) 
				licenseChecker.a(callback);
			else {
		    	// Reached when the constructor failed to build the LVL checker; reports j.d
		    	// without any check.
		    	callback.a(com.android.vending.licensing.j.d);
			}
		}
	}
}
