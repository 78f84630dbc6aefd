/*
 * Runs the progress screen for a sync. Once the layout is set up, it starts the sync service with
 * the launching intent's extras. It then drives two progress bars, a speed label and its own
 * result from intents given to handleBroadcastIntent, chosen by an int "mode" extra. The cancel
 * button opens the abort-download dialog, while back simply cancels the screen. On a retry request
 * it runs a license check whose callbacks reopen the sync progress screen or post numbered
 * messages to the SynchronisationHandler, which is dropped in onDestroy.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.i;
import com.android.vending.licensing.j;
import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.storage.LicenseManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;

public class SynchronisationTaskUpdateActivity extends AbstractMtripActivity {
	
	private ProgressBar mainProgressBar;
	private ProgressBar secondaryProgressBar;
	private TextView mainTitleView;
	private TextView primaryTitleView;
	private TextView secondaryTextView;
	private TextView speedTextView;
	
	/**
	 * Receives the message codes posted by the license callbacks in onRetryRequested; it is set to
	 * null in onDestroy.
	 */
	SynchronisationHandler handler = new SynchronisationHandler(this);
	/**
	 * Becomes true at the end of checkServices, just before startSyncService sends its value as
	 * the COUNTER extra.
	 */
	boolean ready = false;

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.mtrip_progress_activity);
		
		mainTitleView = (TextView) findViewById(R.id.mainTitleTV);
		
		primaryTitleView = (TextView) findViewById(R.id.primaryTitleTV);
		secondaryTextView = (TextView) findViewById(R.id.secondaryTV);
		
		speedTextView = (TextView) findViewById(R.id.speedTV);
		
		if (speedTextView != null) {
			speedTextView.setText("");
		}
		
		mainProgressBar = (ProgressBar) findViewById(R.id.main_bar);
		secondaryProgressBar = (ProgressBar) findViewById(R.id.secondary_bar);
		// Both bars start at 2 of 100 so a small part looks filled before the first update
		// arrives. The secondary bar stays hidden until a secondary update with a nonzero
		// percentage shows it.
		mainProgressBar.setMax(100);
		mainProgressBar.setProgress(2);
		secondaryProgressBar.setMax(100);
		secondaryProgressBar.setProgress(2);
		secondaryProgressBar.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityNavigator.showAbortDownloadDialog((android.support.v4.app.FragmentActivity)SynchronisationTaskUpdateActivity.this);
			}
		});
		
		ready = true;
		
		startSyncService();
	}

	@Override
	public final void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected final boolean shouldReleaseDaos() {
		return false;
	}
	
	@Override
	protected final boolean supportsBroadcastReceiver() {
		return true;
	}

	@Override
	protected final void handleBroadcastIntent(Intent intent) {
		if (!isFinishing()) {
			try {
				// A missing mode gives -1, which matches no case, so the intent is ignored. Any
				// exception thrown while handling is swallowed by the outer catch.
				switch ( intent.getIntExtra("mode", -1)) {
					case 131:
						showDownloadError();
						break;
					case 122:
						setResult(RESULT_OK);
						finish();
						break;
					case 125:
						setResult(RESULT_CANCELED);
						finish();
						break;
					case 121:
						setResult(-9);
						finish();
						break;
					case 124:
						// Element 0 is the total and element 1 the amount done.
						final int[] busO = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
						try {
							if (! isFinishing() && mainProgressBar != null
									&& primaryTitleView != null && busO != null
									&& secondaryProgressBar != null && secondaryTextView != null) {
								mainProgressBar.setMax(busO[0]);
								mainProgressBar.setProgress(busO[1]);
								// The amount done is raised to at least one hundredth of the total
								// before dividing. For example, total 200 and done 0 gives max(0,
								// 2.0) / 200 * 100 = 1, while done 50 gives 25.
								int pct = (int)((Math.max(busO[1], Math.abs(busO[0] / 100d)) / busO[0]) * 100);
								primaryTitleView.setText(pct + "%");
								// A zero percentage hides the main bar and its label, and a
								// nonzero one shows them. Each main update also hides the
								// secondary bar and text again.
								if (pct == 0) {
									mainProgressBar.setVisibility(ProgressBar.GONE);
									primaryTitleView.setVisibility(View.GONE);
								} else {
									mainProgressBar.setVisibility(ProgressBar.VISIBLE);
									primaryTitleView.setVisibility(View.VISIBLE);
								}
								
								secondaryProgressBar.setVisibility(View.INVISIBLE);
								secondaryTextView.setVisibility(View.INVISIBLE);
							}
						} catch (Exception e) {
						}
						break;
					case 123:
						final int[] busOo = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
						try {
							if (! isFinishing() && secondaryProgressBar != null
									&& secondaryTextView != null && busOo != null) {
								secondaryProgressBar.setMax(busOo[0]);
								secondaryProgressBar.setProgress(busOo[1]);
													
								// This is a plain ratio with no floor, so 30 of 120 gives 25 and
								// zero progress hides the bar. The label is made visible again
								// further down regardless.
								int pct = (int)(((double)busOo[1] / (double)busOo[0]) * 100);
								
								if (pct == 0) {
									secondaryProgressBar.setVisibility(ProgressBar.GONE);
									secondaryTextView.setVisibility(View.GONE);
								} else {
									secondaryProgressBar.setVisibility(ProgressBar.VISIBLE);
									secondaryTextView.setVisibility(View.VISIBLE);
								}
								
								// An optional third element carries a speed value that
								// Utils.formatSpeed turns into text; without it the speed label is
								// cleared.
								if (busOo.length > 2 && speedTextView != null) {
									int speedKo = busOo[2];
									speedTextView.setText(Utils.formatSpeed(speedKo, getApplicationContext()));
									secondaryTextView.setText(pct + "%");
								} else {
									if (speedTextView != null) {
										speedTextView.setText("");
									}
									secondaryTextView.setText(pct + "%");
								}
								secondaryTextView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
						break;
					case 130:
						sendErrorMessage(intent.getStringExtra("BRODCAST_INFO_INTENT"));
						break;
				}
				
			} catch (Exception e) {
				//nothing to do
			}
		}
	}
	
	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	final void startSyncService() {
		
		final Intent intent = getIntent();
		final boolean gingerbread = SessionUtils.hasSession(getApplicationContext()); // a preview guide fetches no content update
		
		final boolean counter = ready;
		if (this != null) {
			try {
				final Intent syncProgressService = new Intent(this, AutoSyncManadgerIntentService.class);
				syncProgressService.putExtra("action", 3);
				// Order matters because merging extras replaces existing keys. A same-named extra
				// from the launching intent overrides action 3, but it is itself overridden by
				// GINGERBREAD and COUNTER.
				syncProgressService.putExtras(intent);
				syncProgressService.putExtra("GINGERBREAD", gingerbread);
				syncProgressService.putExtra("COUNTER", counter);
				startService(syncProgressService);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	/**
	 * Starts a license check and then runs the base retry handling. Each callback acts only while
	 * the screen is not finishing, and every callback except the retrying one destroys the license
	 * manager after acting.
	 */
	@Override
	public final void onRetryRequested() {
		final LicenseManager licenseManager = new LicenseManager(this);
		
		licenseManager.verifyLicense(new i() {
			@Override
			public void a() {
				if (!isFinishing()) {
					handler.sendEmptyMessage(444);
					licenseManager.destroy();
				}
			}
			
			@Override
			public void a(int reason) {
				if (!isFinishing()) {
					licenseManager.checkLicenseWithRetry(this, reason, SynchronisationTaskUpdateActivity.this);
				}
			}
			
			@Override
			public void b() {
				if (!isFinishing()) {
					ActivityNavigator.getInstance().showSyncProgress((FragmentActivity) SynchronisationTaskUpdateActivity.this);
					licenseManager.destroy();
				}
			}
			
			@Override
			public void b(int reason) {
				if (!isFinishing()) {
					// Each reason constant maps to its own handler message code, for example j.d
					// to 144 and j.k to 104. A reason that matches none of them sends 0.
					if (reason == j.d) {
						handler.sendEmptyMessage(144);
					}else if (reason == j.a) {
						handler.sendEmptyMessage(114);
					}else if (reason == j.b) {
						handler.sendEmptyMessage(124);
					}else if (reason == j.c) {
						handler.sendEmptyMessage(134);
					}else if (reason == j.e) {
						handler.sendEmptyMessage(154);
					}else if (reason == j.f) {
						handler.sendEmptyMessage(106);
					}else if (reason == j.g) {
						handler.sendEmptyMessage(184);
					}else if (reason == j.h) {
						handler.sendEmptyMessage(174);
					}else if (reason == j.i) {
						handler.sendEmptyMessage(164);
					}else if (reason == j.j) {
						handler.sendEmptyMessage(194);
					}else if (reason == j.k) {
						handler.sendEmptyMessage(104);
					} else {
						handler.sendEmptyMessage(0);
					}
					licenseManager.destroy();
				}
			}
		});
		super.onRetryRequested();
	}
}
