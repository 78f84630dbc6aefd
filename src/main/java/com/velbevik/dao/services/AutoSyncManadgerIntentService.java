/*
 * Runs background synchronisation and prompt checks, chosen by the integer "action" extra of each
 * intent. Actions 0, 3 and 5 fill a queue of AutoSyncTask objects (account sync, uploads of
 * corrections, suggestions, ratings and reviews per trip, currency refresh, cleanup, a download
 * start) and drain it with executeQueue, then broadcast mode 125, 122 or 121 from its result.
 * Action 1 runs uploads directly, and action 6 decides from preference counters whether to
 * broadcast a prompt mode. The static running flag ties it together: action 4 clears it, after
 * which enqueue refuses tasks and executeQueue stops, runs only cancelable leftovers and discards
 * the rest. DAOs are built lazily and released in onDestroy.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.license.Synchronisation;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * IntentService handles intents one at a time on a worker thread while onStartCommand runs on the
 * main thread, so action 4 can stop a queue that an earlier intent is still draining.
 */
public class AutoSyncManadgerIntentService extends IntentService {

	/**
	 * Tasks in runSync and runSyncTasks read this field directly rather than through
	 * getAttractionDao, so it must be set before they run.
	 */
	protected AttractionDao attractionDao;	
	protected TripDao tripDao;
	protected JournalDao journalDao;

	/**
	 * Created only by action 0 and reused by later intents until onDestroy stops it.
	 */
	AccountUtils accountUtils;	
	/**
	 * Created by actions 1, 3 and 5; its setRunning state is kept in step with the running flag.
	 */
	Synchronisation synchronisation;
	/**
	 * One intent object is reused for every broadcast, with its "mode" extra overwritten each
	 * time.
	 */
	Intent broadcastIntent = new Intent("com.velbevik.dl2");
	/**
	 * Static so the static isStopped can read it; set by actions 0, 3, 5 and 6, cleared by action
	 * 4 and onDestroy.
	 */
	static boolean running = false;
	/**
	 * Counts every task ever enqueued by this instance and is never reset; it is sent as the total
	 * in each progress array.
	 */
	int queueCount = 0;
	/**
	 * Advanced once per finished, non-paused task or subtask and never reset, so it keeps counting
	 * across queue runs.
	 */
	private int progress;
	/**
	 * Guarded by its own monitor in enqueue and executeQueue.
	 */
	private LinkedList<AutoSyncTask> taskQueue = new LinkedList<AutoSyncTask>();

	public AutoSyncManadgerIntentService() {
		// IntentService uses this name for its worker thread.
		super("AutoSyncRequestIntentService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {   
		try {
			// Every intent, action 4 included, is still passed to super and so reaches
			// onHandleIntent, where 4 falls to the default case.
			final int action = intent.getIntExtra("action", -1);
			switch (action) {
			case 4:
				// Clearing the flag makes executeQueue stop after the task in progress and makes
				// enqueue ignore new tasks.
				running = false;
				if (synchronisation!=null) synchronisation.setRunning(false);
				// Sent at once, so the queue callers skip their own broadcast because running is
				// now false.
				broadcastMode(125);
				break;
			default:
				break;
			}
		} catch(Exception ex) {
			AppUtils.logException(ex, false);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// attractionDao is only dropped here, while journalDao and tripDao are closed.
		if (attractionDao!=null) {
			attractionDao = null;
		}		
		if (journalDao!=null) {
			journalDao.close();
			journalDao = null;
		}
		if (tripDao!=null) {
			tripDao.close();
			tripDao = null;
		}
		if (accountUtils!=null) {
			accountUtils.stop();
			accountUtils = null;
		}
		if (synchronisation!=null) {
			synchronisation.stop();
			synchronisation = null;
		}
		// A later run stays stopped until an action sets the flag again.
		running = false;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {		
		try {
			final int action = intent.getIntExtra("action", -1);
			switch (action) {	
			case 0:
				// Returns with no broadcast when no account is available or there is no shared
				// main journal.
				if (!AccountUtils.isAvailable(getApplicationContext()) || !getJournalDao().hasSharedMainJournal()) return;
				if (accountUtils==null) accountUtils = new AccountUtils(getApplicationContext(), getAttractionDao(), getJournalDao());
				running = true;
				if (synchronisation!=null) synchronisation.setRunning(true);
				// enabled is overwritten with true right after the call, so executeQueue counts
				// each of these tasks as succeeded whatever the call returns.
				enqueue(new AutoSyncTask(this, "") { public void run() { enabled = accountUtils.syncAccount(); enabled=true; } });
				enqueue(new AutoSyncTask(this, "") { public void run() { enabled = accountUtils.syncAccountData(); enabled=true; } });
				enqueue(new AutoSyncTask(this, "") { public void run() { 
					JSONObject jsonParams = new JSONObject();
					try {
						// A JSONException from building or sending is logged, and enabled is still
						// forced true below.
						accountUtils.fillRequest(jsonParams);
						enabled = accountUtils.sendRequest(jsonParams);
					} catch (JSONException e) {
						AppUtils.logException(e, false);
					}
					enabled=true; } });
				// Maps 0 (empty queue) to 125, -1 (all succeeded while running) to 122, and -9 to
				// 121; nothing is sent if a stop already broadcast 125.
				int state = executeQueue();
				if (running) {
					switch (state) {	
					case 0:
						broadcastMode(125);
						break;
					case -1:
						broadcastMode(122);
						break;	
					default:
						broadcastMode(121);
						break;
					}
				}
				break;
			case 1:
				// Action 1 runs the uploads synchronously without the queue, so no progress or
				// completion broadcast is made.
				if (synchronisation==null) synchronisation = new Synchronisation(getApplicationContext(), getAttractionDao());
				synchronisation.uploadCorrectionPictures();
				synchronisation.uploadPoiCorrections();
				ArrayList<String> trips = getAttractionDao().getTripKeys();
				for (String trip : trips) {
					synchronisation.uploadPoiSuggestions(trip);
					synchronisation.uploadPoiRatings(trip);
					synchronisation.uploadPoiReviews(trip);
				}
				break;
			case 3:
				if (synchronisation==null) synchronisation = new Synchronisation(getApplicationContext(), getAttractionDao());
				// GINGERBREAD defaults to false and COUNTER to true.
				runSync(intent, intent.getBooleanExtra("GINGERBREAD", false), intent.getBooleanExtra("COUNTER", true));
				break;
			case 5:
				if (synchronisation==null) synchronisation = new Synchronisation(getApplicationContext(), getAttractionDao());
				runSyncTasks();
				break;
			case 6:
				// Set so the isStopped checks below pass; it is not cleared when this action ends.
				running = true;						
				if (intent.getBooleanExtra("action2", false)) {	
					AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());

					boolean show1 = false;
					// Example: a count of 151 is reset to 0 and, if advertising exists, mode 1321
					// is sent; otherwise it becomes 1. A count of 150 becomes 151, so the check
					// fires on the next intent.
					int count = appPreferences.getIntOrZero("KEY_PUB_COUNT");
					if (count > 150) {
						appPreferences.setIntPref("KEY_PUB_COUNT", 0);
						if (getAttractionDao().hasAdvertising())
							show1 = true;
						else
							appPreferences.setIntPref("KEY_PUB_COUNT", appPreferences.getIntOrZero("KEY_PUB_COUNT")+1);
					} else {
						appPreferences.setIntPref("KEY_PUB_COUNT", appPreferences.getIntOrZero("KEY_PUB_COUNT")+1);
					}						
					if (show1) {
						broadcastMode(1321);
						// Leaves the switch, so the rating and update checks are skipped for this
						// intent.
						break;						
					}
				}

				if (intent.getBooleanExtra("action3", false)) {
					boolean showCommunityDialog = intent.getBooleanExtra("action7", false);
					boolean showRatingDialog = false;  
					AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());

					// Only opening events advance the rating counter below.
					final boolean openingEvent = intent.getBooleanExtra("action6", false);

					if (!isStopped()) {
						String andVersion = getString(R.string.andVersion);
						// The whole rating check runs only while SessionUtils reports no session.
						if (!SessionUtils.hasSession(getApplicationContext())) {
							// clear flags when version changed.
							if (andVersion == null || !andVersion.equalsIgnoreCase(appPreferences.getStringPrefOr("KY_AND_VERSION", "not_set"))) {
								// A changed version string (compared case-insensitively, with
								// "not_set" forcing the first run) resets the rating flags so
								// counting restarts.
								appPreferences.removePrefs("REMIND_ME_LATER", "COUNTER", "ALREADY_VOTED", "DONT_ASK_AGAIN");
								appPreferences.setStringPref("KY_AND_VERSION", andVersion);								
							}

							if (!appPreferences.getBoolPref("DONT_ASK_AGAIN", false)) {
								int counter = appPreferences.getIntPref("COUNTER", 0);

								// Threshold 80, or 160 after a vote; with REMIND_ME_LATER half
								// suffices, since && binds tighter than ||. Example: counter 45,
								// remind set, not voted gives 45 > 40, so the dialog is shown if
								// action7 is set and a network is available.
								int limit = 80;
								boolean alreadyRated =appPreferences.getBoolPref("ALREADY_VOTED", false);
								if (alreadyRated) {
									limit = 160;
								}

								if (counter > limit || appPreferences.getBoolPref("REMIND_ME_LATER", false) && counter > limit/2) {
									showRatingDialog = showCommunityDialog && AppUtils.isNetworkAvailable(getApplicationContext());
								} else if (openingEvent) {
									// The counter grows only below the threshold, so it stops at
									// 81 (or 161).
									appPreferences.setIntPref("COUNTER", counter + 1);									
								}
							}
						}

					}
					if (showRatingDialog) {
						broadcastMode(1322);
						// Skips the update and share checks once the rating prompt is sent.
						break;
					}							
				}
				if (!isStopped() && intent.getBooleanExtra("action4", false)) {
					boolean availableUpdate = false;							

					if (!SessionUtils.hasSession(getApplicationContext())) {
						AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
						// The session is ensured before its id is used, so the last-display key is
						// per session.
						SessionUtils.ensureSession(getApplicationContext());
						long lastDisplay = appPreferences.getLongPref("KY_LAST_POP_UP_DISPLAY_"+SessionUtils.getSessionId(), -1L);
						// The default -1 means never shown. Example: shown 3 days ago gives no
						// prompt; never shown with a network gives a prompt even for a fresh
						// guide, otherwise the guide must be at least 10 days old.
						if (lastDisplay>1 && Utils.daysBetween(lastDisplay, System.currentTimeMillis())<5) availableUpdate = false;
						else {
							long guideDate = GuideUtils.getGuideDate(getAttractionDao());
							availableUpdate = AppUtils.isNetworkAvailable(getApplicationContext()) &&
									(Utils.daysBetween(guideDate, System.currentTimeMillis())>=10 || lastDisplay<1);
						}
					}
					// When a session already existed, availableUpdate stays false and only the
					// share prompt is considered.
					if (availableUpdate) {						
						if (!isStopped()) broadcastMode(1323);
						// Breaks even when stopped, so the share check is not reached.
						break;	
					} else {
						AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
						SessionUtils.ensureSession(getApplicationContext());
						long lastDisplay = appPreferences.getLongPref("KY_LAST_SHARE_POP_UP_DISPLAY_"+SessionUtils.getSessionId(), -1L);
						// Same scheme with its own key and a 6-day window, offered only with a
						// network and at least one suggestion.
						availableUpdate = (lastDisplay>1 && Utils.daysBetween(lastDisplay, System.currentTimeMillis())<6) ? false : 
							(AppUtils.isNetworkAvailable(getApplicationContext()) && getAttractionDao().getSuggestionCount()>0);
						if (availableUpdate && !isStopped()) broadcastMode(1324); 
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
	}

	private void broadcastMode(int mode) {
		if (broadcastIntent!=null) {			
			// Each broadcast reuses the same intent, so only the latest mode is carried.
			broadcastIntent.putExtra("mode", mode);
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", "");  
			sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// Any sendBroadcast on this service goes through LocalBroadcastManager, so receivers must
		// register there to see these modes.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}	

	private void runSyncTasks() {
		running = true;
		if (synchronisation!=null) synchronisation.setRunning(true);	

		// Reads the field directly and relies on an earlier getAttractionDao call having set it.
		ArrayList<String> trips = attractionDao.getTripKeys();	

		// update corrected poi info and gallery
		enqueue(new AutoSyncTask(this, "") { public void run() {
			enabled = synchronisation.uploadPoiCorrections();enabled=true; } });
			enqueue(new AutoSyncTask(this, "") { public void run() {						
				enabled = synchronisation.uploadCorrectionPictures();enabled=true; } });

				for (final String trip : trips) {
					// Stops adding per-trip tasks once stopped; enqueue would ignore them anyway.
					if (isStopped()) break;
					enqueue(new AutoSyncTask(this, "") { public void run() { enabled = synchronisation.uploadPoiSuggestions(trip);enabled=true; } });
					enqueue(new AutoSyncTask(this, "") { public void run() { enabled = synchronisation.uploadPoiRatings(trip);enabled=true; } });
					enqueue(new AutoSyncTask(this, "") { public void run() { enabled = synchronisation.uploadPoiReviews(trip);enabled=true; } });
				}	

				// Same state-to-mode mapping as the other queue callers.
				int state = executeQueue();
				if (running) {
					switch (state) {	
					case 0:
						broadcastMode(125);
						break;
					case -1:
						broadcastMode(122);
						break;	
					default:
						broadcastMode(121);
						break;
					}
				}
	}

	/**
	 * Every EXECUTE_* extra defaults to true, and a null intent enables all of them; isCounter
	 * also gates the currency refresh and the fetch task, while isGingerBread is only handed to
	 * that fetch task.
	 */
	private void runSync(final Intent intent, boolean isGingerBread, final boolean isCounter) {
		// Called only to set attractionDao, which the tasks below read directly.
		getAttractionDao();
		running = true;
		if (synchronisation!=null) synchronisation.setRunning(true);		


		// clean temp files
		enqueue(new AutoSyncTask(this, "") { public void run() {
			try {
				File tempPdf = new File(StoragePaths.getInstance(getApplicationContext()).getPdfTempDir());
				Utils.deleteRecursive(tempPdf);
				enabled=true;
			} catch (Throwable ex) {
				// Any Throwable from the cleanup is swallowed and still counts as success, so a
				// failed delete does not end the queue.
				enabled=true; } } });  


				// migrate user pois
				enqueue(new AutoSyncTask(this, "") { public void run() {
					try {
						attractionDao.migrateUserPois();
					} catch (Exception ex) {} finally {
						// Migration errors are ignored, and finally marks the task as succeeded.
						enabled=true; } } });

						// update corrected poi info and gallery
						if (intent==null||intent.getBooleanExtra("EXECUTE_SUGGEST", true)) enqueue(new AutoSyncTask(this, "") { public void run() {						
							// The if covers only the assignment; the trailing enabled=true runs in
							// both cases, and the pending-data check happens when the task runs,
							// not when it is queued.
							if (attractionDao.hasSuggestedPictures()) enabled = synchronisation.uploadCorrectionPictures();enabled=true; } });
							if (intent==null||intent.getBooleanExtra("EXECUTE_CORRECTION", true)) enqueue(new AutoSyncTask(this, "") { public void run() {
								if (attractionDao.hasPoiCorrectionRows()) enabled = synchronisation.uploadPoiCorrections();enabled=true; } });

								if (isCounter) {
									// refresh currencies
									if (intent==null||intent.getBooleanExtra("EXECUTE_CURRENCY", true)) enqueue(new AutoSyncTask(this, "") { public void run() {
										enabled = synchronisation.updateCurrencies();enabled=true; } });

								}
								// The ratings task is gated by EXECUTE_CORRECTION, not by a key of
								// its own.
								for (final String trip : attractionDao.getTripKeys()) {
									if (isStopped()) break;
									if (intent==null||intent.getBooleanExtra("EXECUTE_SUGGEST", true)) enqueue(new AutoSyncTask(this, "") { public void run() {
										if (attractionDao.hasSuggestableAttractions(trip)) enabled = synchronisation.uploadPoiSuggestions(trip);enabled=true; } });
										if (intent==null||intent.getBooleanExtra("EXECUTE_CORRECTION", true)) enqueue(new AutoSyncTask(this, "") { public void run() {
											if (attractionDao.hasUserRatings(trip)) enabled = synchronisation.uploadPoiRatings(trip);enabled=true; } });
											if (intent==null||intent.getBooleanExtra("EXECUTE_REVIEW", true)) enqueue(new AutoSyncTask(this, "") { public void run() {
												if (attractionDao.hasReviews(trip)) enabled = synchronisation.uploadPoiReviews(trip);enabled=true; } });
								}
								if (isCounter) {
									// The fetch task is a separate AutoSyncTask subclass given the
									// same flags and the intent.
									if (intent==null||intent.getBooleanExtra("EXECUTE_FETCH_OPERATION", true))
										enqueue(new AutoSyncManadgerIntentServiceClosure9(this, "", isGingerBread, isCounter, intent));
								}	


								enqueue(new AutoSyncTask(this, "") { public void run() {
									try {
										AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
										SessionUtils.ensureSession(getApplicationContext());		
										appPreferences.setBoolSecure("KY_FORCE_SYNC_PIC"+SessionUtils.getSessionId(), true); 
									} catch (Throwable ex) {
										// The return still passes through finally, so enabled ends
										// true either way.
										return;
									} finally {
										enabled=true;
									} } } );	

									enqueue(new AutoSyncTask(this, "") { 
										// Being cancelable, this download-start task still runs in
										// executeQueue's stopped pass, unlike the tasks before it.
										public boolean isCancelable() {return true;}
										public void run() {
											try {
												// Set first so a thrown error still leaves the task
												// marked successful.
												enabled = true;
												Context context = getApplicationContext();
												SessionUtils.ensureSession(getApplicationContext());
												DownloadStarter.startDownloadWithSpeed(context, SessionUtils.getSessionId(), SessionUtils.hasSession(getApplicationContext()), SessionUtils.getDownloadSpeed(getApplicationContext()));
											} catch (Throwable ex) {
												enabled=true;
											}
										} } );


		int state = executeQueue();
		if (running) {
			switch (state) {	
			case 0:
				broadcastMode(125);
				break;
			case -1:
				broadcastMode(122);
				break;	
			default:
				broadcastMode(121);
				break;
			}
		}
	}


	/**
	 * Runs the queued tasks. Returns 0 for an empty queue, -1 when every task
	 * succeeded while still running, and -9 otherwise.
	 */
	private int executeQueue() {
		
		boolean success = false;
		// An empty queue leaves progress and queueCount untouched.
		if (taskQueue==null || taskQueue.isEmpty()) {
			return 0;
		} else {
			new StringBuilder().append(getClass().toString()).append(".executeQueue");
			new Tracker2();
			try {
				// The lock is held for the whole drain; enqueue uses the same monitor, which is
				// reentrant on this thread.
				synchronized (taskQueue) {
					boolean mainSuccess = true;
					// Ensures the initial {queueCount, 0} progress broadcast is made only once per
					// call.
					boolean broadcasted = false;

					execute:
						while (true) {

							if (!(running&&taskQueue!=null&&!taskQueue.isEmpty())) 
								break execute;							   	

							final AutoSyncTask currentTask = taskQueue.removeFirst();
							new StringBuilder().append(getClass().toString()).append(".executeQueue.").append(currentTask.title);
							if (!broadcasted) {broadcasted=true; currentTask.broadcastProgress(new int[]{queueCount, 0});}							
							currentTask.run();

							new StringBuilder().append(getClass().toString()).append(".executeQueue.child.").append(currentTask.title).append(": ").append(currentTask.hasQueued());
							// Folds earlier results in, so one failure keeps every later check
							// false.
							boolean taskSuccess = mainSuccess & currentTask.enabled;
							while (true) {

								// Drains the subtasks the current task queued on itself before
								// moving on.
								if (!(running&&currentTask.hasQueued()) ) break;
								AutoSyncTask subTask = currentTask.dequeue();
								new StringBuilder().append(getClass().toString()).append(".executeQueue.").append(currentTask.title).append(".").append(subTask.title);
								subTask.run();

								taskSuccess &= subTask.enabled;
								// A failing subtask broadcasts finished and ends this inner loop;
								// mainSuccess then turns false and the outer loop breaks as well.
								if (running && !taskSuccess) {
									subTask.broadcastFinished();
									break;
								}
								// Paused tasks do not advance the progress count.
								if (running && !subTask.paused) {
									progress++;
									subTask.broadcastProgress(new int[]{queueCount, progress});
								}
							}				

							mainSuccess = taskSuccess & currentTask.enabled;
							// On failure the remaining tasks stay in taskQueue, because the
							// clearing below happens only once stopped, so the next executeQueue
							// call runs them.
							if (running&&!mainSuccess) {
								currentTask.broadcastFinished();
								break;
							}

							if (running &&!currentTask.paused) {

								progress++;								
								currentTask.broadcastProgress(new int[]{queueCount, progress});

							}

						}
					new StringBuilder().append(getClass().toString()).append(".executeQueue.on running ").append(running);
					clearQueue:
						while (true) {
							// This pass runs only after a stop: non-cancelable tasks are dropped
							// and cancelable ones are still run.
							if (running) break clearQueue;
							if (taskQueue==null || taskQueue.isEmpty()) break clearQueue;
							final AutoSyncTask currentTask = taskQueue.removeFirst();
							if (!currentTask.isCancelable()) continue;
							if (!broadcasted) {broadcasted=true; currentTask.broadcastProgress(new int[]{queueCount, 0});}
							currentTask.run();
							mainSuccess &= currentTask.enabled;
							if (running&&!mainSuccess) {
								currentTask.broadcastFinished();
								break;
							}

							if (running &&!currentTask.paused) {
								progress++;								
								currentTask.broadcastProgress(new int[]{queueCount, progress});
							}
						}
					// Anything left after a stop is discarded.
					if (!running&&taskQueue!=null) {
						taskQueue.clear();
					}
					success = mainSuccess;
				}

				// A stop yields -9 here, but callers broadcast nothing once running is false.
				if (success && running) return -1;

			} catch (Exception ex) {
				AppUtils.logException(ex, false);
			}
		}
		return -9;
	}

	static boolean isStopped() {
		return !running; 
	}

	private void enqueue(AutoSyncTask task) {

		// Tasks are dropped silently when stopped, so each caller sets running before enqueueing.
		if (isStopped()) return;

		if (taskQueue==null) {
			taskQueue = new LinkedList<AutoSyncTask>();  
		}	

		synchronized (taskQueue) {
			taskQueue.addLast(task);
			// Counted under the lock together with the add.
			queueCount++;
			taskQueue.notify();	
		}
	}
	private JournalDao getJournalDao() {
		if (journalDao==null) {
			// Builds on attractionDao, so that DAO is created first.
			journalDao = new JournalDao(getApplicationContext(), getAttractionDao());
		}
		return journalDao;
	}
	private AttractionDao getAttractionDao() {		
		if (attractionDao==null) {
			// Created on first use and cached until onDestroy clears it.
			attractionDao = PreferencesHelper.getInstance(getApplicationContext()).getDao(getApplicationContext());
		}			
		return attractionDao;
	}
}
