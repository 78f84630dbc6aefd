/*
 * Runs offline guide data downloads in the background and reports each state to in-process
 * receivers through one reused broadcast intent whose "mode" extra names the state. onStartCommand
 * sorts requests on the calling thread: actions 3, 4, 128 and 132 are answered there, and any
 * other action is marked pending and forwarded, where onHandleIntent turns actions 2 and 5 into
 * downloadData. downloadData asks OfflineDataManager for a ValidationState, checks the network and
 * a storage message, then sets the static isDownloading flag and queues one DownloadTask per
 * missing part, which runTasks runs in queue order. downloadFile fetches a file in resumable
 * parts, joins and unzips them and lets its DownloadTask validate the result. Clearing
 * isDownloading stops the read loop and the task queue at their next check.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.depaso.euskadiguide.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppLogger;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ProgressListener;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

@SuppressLint("Registered")
public class DownloadManadgerIntentService extends IntentService {

	/**
	 * Actions accepted by onStartCommand and not yet finished; a repeated action is dropped while
	 * it is listed. Only action 3 and the end of downloadData clear it.
	 */
	private final ArrayList<Integer> pendingActions = new ArrayList<>();
	com.google.android.vending.expansion.downloader.impl.c expansionClient;
	protected AppPreferences settings;
	private AttractionDao dataManager;
	/**
	 * Static, so one flag is shared by every instance; enqueueTask only accepts tasks while it is
	 * true, and downloadFile and runTasks stop at their next check once it is false.
	 */
	static boolean isDownloading = false;

	/**
	 * One Intent is reused for every broadcast; putExtra overwrites per key, so an extra left by
	 * an earlier send, such as BRODCAST_INFO_INTENT, is still present on later sends that don't
	 * set it.
	 */
	Intent broadcastIntent = new Intent("com.velbevik.dl");
	/**
	 * Stays -1 until downloadFile finds the remaining data won't fit; then it holds the estimated
	 * bytes needed.
	 */
	private int pendingBytes = -1;

	public DownloadManadgerIntentService() {
		super("ASRIntentService2");
	}

	/**
	 * Sends mode 128 with an empty info string through the given service's shared broadcast
	 * intent.
	 */
	static void access$2900(DownloadManadgerIntentService service) {
		service.sendModeBroadcast(128, "");
	}

	/**
	 * Progress counters for runTasks; this class only ever increments them, so they keep growing
	 * over runs in the same instance.
	 */
	int completedCount = 0;
	int totalCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		final Context ctxt = getApplicationContext();

		settings = AppPreferences.getInstance(ctxt);
		// Clears the download status flags so a new instance does not start with flags left by an
		// earlier one.
		settings.removePrefPersistent("DISPLAY_PICTURE_ON_LOW_CONNEXION");
		settings.removePrefPersistent("IS_DOWNLOADING_PICTURE");
		settings.removePrefPersistent("IS_DOWNLOADING_WIKI");
		settings.removePrefPersistent("IS_DOWNLOADING_DATA");

		expansionClient = new com.google.android.vending.expansion.downloader.impl.c(ctxt);

		// Intent that opens the splash screen
		final Intent downloadIntent = new Intent(ctxt, GuideContainerSplashScreenActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP closes
		// activities above an existing splash screen instead of stacking another.
		downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras.
		final PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		expansionClient.a(pendingIntent);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		try {

			// A null intent throws here; the catch logs it and the null is forwarded below. A
			// missing extra gives -1, which falls into the default case.
			final int action = intent.getIntExtra("action", -1);

			// A duplicate of a pending action is forwarded as null, which onHandleIntent ignores,
			// so the same download is not queued twice.
			if (pendingActions.contains(action)) {
				return super.onStartCommand(null, flags, startId);
			}

			switch (action) {
			// Stop: empties the pending list and clears isDownloading, which halts downloadFile's
			// read loop and runTasks at their next check, then reports mode 125.
			case 3:
				pendingActions.clear();
				removeCallbacks();
				isDownloading = false;

				sendModeBroadcast(125, "");

				break;

			case 4:

				if (broadcastIntent == null) {
					return super.onStartCommand(null, flags, startId);
				}

				broadcastIntent.putExtra("mode", 129);

				// True when nothing is pending, and then the persisted data flag is cleared;
				// IS_DOWNLOADING thus reduces to whether any action is pending, e.g. pending [2]
				// sends true and an empty list sends false.
				boolean isDataPending = pendingActions.isEmpty();

				if (isDataPending && settings != null) {
					settings.setBoolSecure("IS_DOWNLOADING_DATA", false);
				}

				// we send true only if pictures are still donwloading
				broadcastIntent.putExtra("IS_DOWNLOADING", !isDataPending || pendingActions.contains(2));

				sendBroadcast(broadcastIntent);
				return super.onStartCommand(null, flags, startId);

			// Status query answered with mode 129 and IS_DOWNLOADING always true.
			case 128:

				if (broadcastIntent == null) {
					return super.onStartCommand(null, flags, startId);
				}

				broadcastIntent.putExtra("mode", 129);
				broadcastIntent.putExtra("IS_DOWNLOADING", true);

				sendBroadcast(broadcastIntent);

				return super.onStartCommand(null, flags, startId);

			// Accepted but forwarded as null, so nothing runs for it.
			case 132:
				return super.onStartCommand(null, flags, startId);

			default:

				// Every other action, including 2, 5 and the -1 of a missing extra, is marked
				// pending and forwarded with its intent.
				pendingActions.add(action);
				break;
			}

		} catch (Exception e) {
			AppUtils.logException(e, true);
		}
		// Action 3, the default case and caught exceptions reach here; onHandleIntent does nothing
		// for action 3.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void sendBroadcast(final Intent intent) {
		// All broadcasts go through LocalBroadcastManager, so only receivers registered with it in
		// this process get them.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Sets mode and a string info extra on the shared intent; does nothing if the intent is null.
	 */
	private void sendModeBroadcast(final int mode, final String val) {
		if (broadcastIntent != null) {
			broadcastIntent.putExtra("mode", mode);
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", val);

			sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same flags as onCreate, cleared again so none outlives the service.
		settings.removePrefPersistent("DISPLAY_PICTURE_ON_LOW_CONNEXION");
		settings.removePrefPersistent("IS_DOWNLOADING_PICTURE");
		settings.removePrefPersistent("IS_DOWNLOADING_WIKI");
		settings.removePrefPersistent("IS_DOWNLOADING_DATA");
		isDownloading = false;

		// With the queue gone, enqueueTask builds a new one if it is called later.
		if (taskQueue != null) {
			taskQueue = null;
		}

		settings = null;

		if (dataManager != null) {
			// Closes the dao created by getDataManager; a later getDataManager call would create a
			// new one.
			dataManager.close();
			dataManager = null;
		}

		if (expansionClient != null) {
			expansionClient.c();
			com.google.android.vending.expansion.downloader.impl.c.b();
			expansionClient = null;
		}
	}

	@Override
	protected final void onHandleIntent(final Intent intent) {
		if (intent != null) {
			try {
				// Action 2 downloads missing data; action 5 does the same with refresh on, which
				// adds a first and a last task in downloadData. BCD_DL_NCP becomes showInternet
				// for the state check.
				switch (intent.getIntExtra("action", -1)) {
				case 2:
					downloadData(intent.getBooleanExtra("BCD_DL_NCP", false), false);
					break;
				case 5:
					downloadData(intent.getBooleanExtra("BCD_DL_NCP", false), true);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				AppUtils.logException(e, true);
			}
		}
	}

	/**
	 * Replies with one mode per outcome: 126 when the state is complete, 131 when offline, 121 on
	 * failure or a null storage message, 130 with a non-empty message, and otherwise queues tasks
	 * for the missing parts and runs them.
	 */
	private void downloadData(final boolean showInternet, final boolean refresh) {
		try {
			SessionUtils.ensureSession(this.getApplicationContext());

			Context app = getApplicationContext();
			final ValidationState buildDataState = OfflineDataManager.buildDataState(app,SessionUtils.getCurrentGuideKey(), showInternet);

			if(buildDataState.isComplete()){
				sendModeBroadcast(126, "");
				return;
			}

			final Context ctxt = getApplicationContext();
			if (!AppUtils.isNetworkAvailable(ctxt)) {
				sendModeBroadcast(131, "");
				return;
			}

			try {
				final AssetManager assetMgr = ctxt.getAssets();
				final InputStream open = assetMgr.open("data/data");
				// Reads the bundled data/data asset as ISO-8859-1 JSON and takes its "default"
				// object; org.json throws if the key is missing, and the catch below then reports
				// mode 121.
				final JSONObject root = new JSONObject(Utils.readStreamToString(open, "ISO_8859_1", true)).getJSONObject("default");

				String host_ = null;
				if (root != null) {
					host_ = OfflineDataManager.getStorageWarning(buildDataState,ctxt,root);
				} else {
					AppLogger.getInstance().log("file doesn't exist");
				}

				// The returned string picks the outcome: null is a failure, non-empty text goes to
				// receivers with mode 130, and only a zero-length result starts the download.
				if (null == host_) {
					sendModeBroadcast(121, getString(R.string.The_connection_to_the_server_failed) + " (450)");
				} else if (host_.length() > 0) {
					sendModeBroadcast(130, host_);
				} else {

					// Must be set before any enqueueTask call, since enqueueTask drops tasks while
					// isDownloading is false.
					isDownloading = true;
					try {
						final String etag = buildDataState.guideKey;
						final String vCode = getString(R.string.andVersion);

						settings.setBoolSecure("IS_DOWNLOADING_DATA", true);
						AppLogger.getInstance().log(" initialize download ");
						// The order of these enqueue calls is the run order, because runTasks
						// takes tasks from the front of the queue.
						if (refresh) {
							enqueueTask(new DownloadManadgerIntentServiceClosure(this, getString(R.string.Downloading_Poi_Database), buildDataState));
						}

						if (!buildDataState.hasTitle) {
							enqueueTask(new DownloadManadgerIntentServiceClosure7(this, getString(R.string.Downloading_Poi_Database), refresh, etag, buildDataState));
						}

						if (!buildDataState.hasMaps) {
							enqueueTask(new DownloadManadgerIntentServiceClosure8(this, getString(R.string.Downloading_map_data), buildDataState));
						}

						// When offline data and the title are both present, the other branch
						// reports mode 128 and waits two seconds on this thread before queuing the
						// rest.
						if (!buildDataState.hasOffline) {
							enqueueTask(new DownloadManadgerIntentServiceClosure9(this, getString(R.string.Downloading_map_data), refresh, buildDataState, root, etag,
									vCode));
						} else if (buildDataState.hasTitle) {

							settings.setBoolSecure("IS_DOWNLOADING_DATA", true);
							sendModeBroadcast(128, "");
							pause();
						}

						if (!buildDataState.hasTitle) {
							enqueueTask(new DownloadManadgerIntentServiceClosure10(this, getString(R.string.Graphic_data), buildDataState, refresh));
						}

						if (!buildDataState.hasEvents) {
							enqueueTask(new DownloadManadgerIntentServiceClosure11(this, getString(R.string.Graphic_data), buildDataState));
						}

						if (!buildDataState.hasPhotos) {
							enqueueTask(new DownloadManadgerIntentServiceClosure12(this, getString(R.string.Downloading_picture_data), buildDataState));
						}

						// The picture and wiki flags are set before their tasks run; onDestroy
						// removes them.
						if (!buildDataState.hasPois) {
							settings.setBoolSecure("IS_DOWNLOADING_PICTURE", true);
							enqueueTask(new DownloadManadgerIntentServiceClosure2(this, getString(R.string.Downloading_picture_data), buildDataState));
						}

						if (!buildDataState.hasAudio) {
							enqueueTask(new DownloadManadgerIntentServiceClosure3(this, getString(R.string.Downloading_routing_data), refresh, etag, buildDataState,
									root, vCode));
						}

						if (!buildDataState.hasVideo) {
							enqueueTask(new DownloadManadgerIntentServiceClosure4(this, getString(R.string.Downloading_routing_data), refresh, etag, buildDataState,
									root, vCode));
						}

						if (!buildDataState.hasDescription) {
							settings.setBoolSecure("IS_DOWNLOADING_WIKI", true);
							enqueueTask(new DownloadManadgerIntentServiceClosure5(this, getString(R.string.Downloading_wiki_data), buildDataState, refresh, root,
									etag, vCode));
						}

						if (refresh) {
							enqueueTask(new DownloadManadgerIntentServiceClosure6(this, getString(R.string.Downloading_wiki_data)));
						}

					} catch (Exception e) {
						AppUtils.logException(e, true);
						// The finally block still runs on this return, so the tasks queued so far
						// are run.
						return;
					} finally {

						// Runs on every path out of the try: clears the data flag and the pending
						// list, so the same actions can be requested again, then runs the queue.
						settings.setBoolSecure("IS_DOWNLOADING_DATA", false);
						pendingActions.clear();

						// -1 (all tasks ran while still downloading) sends 122 and 0 (empty queue)
						// sends 125; -9 (a task failed or the download was stopped) sends nothing
						// here.
						switch (runTasks()) {
						case -1:
							sendModeBroadcast(122, "");
							break;
						case 0:
							sendModeBroadcast(125, "");
							break;
						default:
							break;
						}

						if (expansionClient != null) {
							expansionClient.c();
						}
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, true);
				sendModeBroadcast(121, getString(R.string.The_connection_to_the_server_failed) + " (450)");
			}

		} catch (final Exception e) {
			AppUtils.logException(e, true);

			sendModeBroadcast(121, "");
		}
	}

	/**
	 * Blocks the calling thread for two seconds; an interrupt is logged and ends the wait early.
	 */
	protected static void pause() {
		try {
			Thread.sleep(2000L);
		} catch (final Exception e) {
			AppUtils.logException(e, true);
		}
	}

	/**
	 * Created on first use with the application context and kept until onDestroy closes it.
	 */
	public final AttractionDao getDataManager() {
		if (dataManager == null) {
			dataManager = new AttractionDao(getApplicationContext());
		}
		return dataManager;
	}

	/**
	 * Sends mode 127 with a Bundle under BRODCAST_INFO_INTENT, replacing any string left there by
	 * sendModeBroadcast; ICS carries the argument and the other two flags are always false.
	 */
	public final void broadcastStatus(final boolean ics) {
		if (broadcastIntent != null) {
			broadcastIntent.putExtra("mode", 127);
			final Bundle b = new Bundle();
			b.putBoolean("GINGERBREAD", false);
			b.putBoolean("ICS", ics);
			b.putBoolean("file_name_key", false);
			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", b);
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Downloads the parts of a file into a folder, joins them, unzips the
	 * result and lets the task validate it.
	 *
	 * @return true when the file was downloaded and validated
	 */
	final boolean downloadFile(int fSize, final String mLogName, final String mZipName, final String logDetails, final String fileName, final String[] mURLs, final int splitCount,
			final DownloadTask dtask, final boolean reCheckSpace, final String pass) {
		boolean downloadFailed = false;

		InputStream input = null;
		OutputStream output = null;
		try {
			// A single URL means its one part is renamed into place; several URLs mean the parts
			// are merged after download.
			final boolean joined = mURLs.length > 1 ? false : true;

			AppLogger.getInstance()
					.log(" try download : " + mZipName + " for " + logDetails + " with " + splitCount);

			int lSize = 0;
			HttpURLConnection connection = null;

			final ArrayList<String> alOutPut = new ArrayList<String>();
			boolean zipFile = false;
			int step = 0;
			// download retries of the current part
			int tryNo = 0;
			// An existing .zip from an earlier run skips the whole download loop and goes straight
			// to unzipping.
			if (new File(mLogName + "/" + mZipName + ".zip").exists()) {
				zipFile = true;
			}

			int rStart = 0;
			if (!zipFile)
				while (step < splitCount && isDownloading) {

					// does we have network
					if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
						// Losing the network ends the call with false and no status broadcast;
						// parts already on disk stay for a later call.
						return false;
					}
					// Each part has a data file and a marker file; e.g. step 2 of "maps" uses
					// maps_2 and mtrip_log_maps_2 under mLogName.
					final String sLog = mLogName + "/mtrip_log_" + mZipName + "_" + step;
					final String nZipName = mLogName + "/" + mZipName + "_" + step;
					// if chunk is recorded from a previous attempt do not
					// download it
					final File zCheck = new File(nZipName);

					// The marker is written only after a part finished, so a data file without a
					// marker is partial and is resumed below.
					if (!new File(sLog).exists() || !zCheck.exists()) {
						if (mURLs != null && mURLs.length > 0) {

							rStart = 0;

							try {
								final URL url = new URL(mURLs[step]);
								connection = (HttpURLConnection) url.openConnection();

								connection.setReadTimeout(30000);
								connection.setConnectTimeout(30000);
								connection.setRequestMethod("GET");
								long time = System.currentTimeMillis();

								// resume a partly downloaded part
								try {
									if (zCheck.exists()) {
										final long zs = zCheck.length();
										// Resumes from the current size: a 40,000-byte partial
										// part asks for bytes=40000- and opens the file in append
										// mode, and lSize starts from those bytes.
										rStart = (int) zs;
										lSize += zs;
										connection.setRequestProperty("Range", "bytes=" + zs + "-");
									}
								} catch (final Exception e) {
								}

								if (rStart > 0) {
									output = new FileOutputStream(Utils.ensureFileExists(nZipName), true);
								} else {
									output = new FileOutputStream(Utils.ensureFileExists(nZipName));
								}

								connection.connect();
								AppLogger.getInstance().log(" downloading : " + mURLs[step] + " for " + logDetails
										+ " get " + connection.getResponseCode() + "/" + connection.getResponseMessage());
								input = connection.getInputStream();

								final byte data[] = new byte[1024];
								int count = 0;
								int len = 0;
								// A caller passing -1 lets the first response's Content-Length set
								// the expected total; under a Range request that length is only
								// the rest of that part.
								if (fSize == -1) {
									fSize = connection.getContentLength();
								}
								output = new BufferedOutputStream(output);
								long elapsed = 0;
								// Stops at end of stream or as soon as isDownloading turns false.
								while (input != null && isDownloading && (len = input.read(data)) > 0) {
									lSize += len;
									count++;
									output.write(data, 0, len);
									// publishing the progress at most every 300 ms
									if (dtask != null && elapsed >= 300) {
										time = System.currentTimeMillis();
										dtask.broadcastProgress(new int[] { fSize, lSize,
												(int) (elapsed > 0 && count >= 0 ? count / elapsed * 1000 : 0) }, "");
									}
									// elapsed is measured from the last published update, so it
									// only restarts after a broadcast.
									elapsed = System.currentTimeMillis() - time;
								}

								AppLogger.getInstance().log(
										" downloading : " + mURLs[step] + " for " + logDetails + " done ");

							} catch (final IOException e) {
								AppUtils.logException(e, tryNo > 0,
										mURLs != null && step < mURLs.length ? mURLs[step] : " invalid url, online: "
												+ AppUtils.isNetworkAvailable(getApplicationContext()) + " for > " + mZipName);

								Thread.sleep(2000);

								downloadFailed = true;
							} finally {
								if (connection != null) {
									connection.disconnect();
								}
								try {
									if (null != output)
										output.close();
								} catch (final Exception e) {
									downloadFailed = true;
								}
								try {
									if (null != input)
										input.close();
								} catch (final Exception e) {
									downloadFailed = true;
								}
							}
							// write log chunk
							try {
								// The marker and the saved part count (step + 1) are written only
								// for a part that ended without error.
								if (!downloadFailed && zCheck.exists()) {
									Utils.writeTextFile(sLog, fileName);
									settings.setSecureInt(mZipName, step + 1);
									alOutPut.add(zCheck.getAbsolutePath());
								}
							} catch (final Exception e) {
								downloadFailed = true;
								AppUtils.logException(e, tryNo > 0,
										mURLs != null && step < mURLs.length ? mURLs[step] : " invalid url, online: "
												+ AppUtils.isNetworkAvailable(getApplicationContext()) + " for > " + mZipName);
							}
							// Each part gets up to three attempts (tryNo 0, 1, 2); after the third
							// failure the loop ends with downloadFailed still true.
							if (downloadFailed && tryNo < 2) {

								// give up when the remaining parts don't fit
								// in the free space
								if (fSize > 0) {
									// Estimates the bytes still to fetch as an even share per
									// part; e.g. fSize 30,000,000 with splitCount 3 at step 1
									// gives 10,000,000 * 2 = 20,000,000.
									final int toD = fSize / splitCount * (splitCount - step);

									if ((reCheckSpace && !AppUtils.hasEnoughExternalSpace(toD / 1048576L
											- AppUtils.getExternalAvailableMb()))
											|| (!reCheckSpace && !AppUtils.hasEnoughSpace(toD / 1048576L
													- AppUtils.getInternalAvailableMb()))) {
										// Records the estimate and ends the loop with
										// downloadFailed still true, so no retry is made.
										pendingBytes = toD;
										break;
									}
								}

								// retry the same part
								tryNo++;
								downloadFailed = false;
							} else {
								if (downloadFailed && tryNo >= 2) {
									break;
								}
								tryNo = 0;
								step++;
							}
						} else {
							return false;
						}
					} else {
						// A part finished in an earlier call is reused as it is and added once to
						// the merge list.
						if (!alOutPut.contains(nZipName)) {
							alOutPut.add(nZipName);
						}
						step++;
					}
				}

			AppLogger.getInstance()
					.log(" downloading : for " + logDetails + " done ");

			if (!downloadFailed) {
				// If joined and every part is present, mergeFiles is skipped by short-circuit and
				// joinedFiles stays false; a stopped download fails the whole test and ends in the
				// else branch.
				boolean joinedFiles = false;

				// a single complete part is renamed, otherwise the parts are merged
				if (isDownloading && (joined && alOutPut.size() == splitCount
						|| (joinedFiles = Utils.mergeFiles(alOutPut.toArray(new String[] {}), mLogName + "/" + mZipName, dtask))
						|| zipFile)) {
					if (!zipFile) {

						if (joined) {
							// The single part becomes mZipName, then any old .zip is deleted first
							// so the rename to .zip does not collide with it.
							new File(alOutPut.get(0)).renameTo(new File(mLogName + "/" + mZipName));
						}

						final File zfile = new File(mLogName + "/" + mZipName + ".zip");

						if (zfile.exists()) {
							zfile.delete();
						}

						new File(mLogName + "/" + mZipName).renameTo(zfile);

						cleanParts(mLogName, mZipName, splitCount, "mtrip_log_", dtask);
					}

					if (isDownloading) {
						// unzip to the access destination
						boolean unzipped = true;
						// With a password, unzipRecursive is used and unzipped stays true;
						// otherwise a false from unzipInPlace marks the unzip as failed.
						if (null != pass && pass.length() > 0)
							Utils.unzipRecursive(mLogName + "/" + mZipName + ".zip", pass, dtask);
						else if (!Utils.unzipInPlace(mLogName + "/" + mZipName + ".zip", dtask)) {
							unzipped = false;
						}

						if (unzipped) {
							// validate data base
							AppLogger.getInstance().log(
									" try validate downloaded file ");

							// The task's getRetryLimit result decides validity: -1 fails the
							// download, and any other value keeps it and deletes the .zip.
							final int validation = dtask.getRetryLimit();

							cleanParts(mLogName, mZipName, splitCount, "mtrip_log_", dtask);

							if (validation == -1) {
								// failure
								downloadFailed = true;
							} else {
								// clean zip file
								new File(mLogName + "/" + mZipName + ".zip").delete();
							}
						} else {
							cleanParts(mLogName, mZipName, splitCount, "mtrip_log_", dtask);
							downloadFailed = true;
						}
					} else {
						cleanParts(mLogName, mZipName, splitCount, "mtrip_log_", dtask);
						// cancelled
						downloadFailed = true;
					}
				} else {
					AppLogger.getInstance().log(
							" can't joined " + joinedFiles + " splited " + !joined);

					// Estimates the merged size from the first part: e.g. a 5,000,000-byte part
					// with splitCount 4 gives 20,000,000; with no parts it counts 1 byte per part.
					int oSize = alOutPut.size() > 0 ? ((int) new File(alOutPut.get(0)).length()) : 1;

					pendingBytes = oSize * splitCount;

					// keep the parts when there is not enough space to join them
					if (!joined
							&& !joinedFiles
							&& ((reCheckSpace && !AppUtils.hasEnoughExternalSpace(pendingBytes / 1048576L
									- AppUtils.getExternalAvailableMb())) || (!reCheckSpace && !AppUtils
									.hasEnoughSpace(pendingBytes / 1048576L - AppUtils.getInternalAvailableMb())))) {
						return false;
					}
					cleanParts(mLogName, mZipName, splitCount, "mtrip_log_", dtask);
					downloadFailed = true;
				}
			}

			if (downloadFailed) {
				AppLogger.getInstance().setContext(getApplicationContext());

				new StringBuilder().append(mZipName).append("_uc_").append(isDownloading ? "1" : "0");

				// A failure that reaches this point reports mode 127 with ICS false.
				broadcastStatus(false);

			}

			return !downloadFailed;
		} catch (final Exception e) {
			// Any unexpected exception is logged with the online state and ends with false,
			// without a status broadcast.
			AppUtils.logException(e, true,
					"try downloading for " + mZipName + ", online: " + AppUtils.isNetworkAvailable(getApplicationContext()));
			return false;
		}
	}

	/**
	 * Removes the downloaded parts and their log files.
	 */
	private void cleanParts(final String mLogName, final String zName, final int splitCount, final String logN,
			final ProgressListener dtask) {
		// Removes the part count that downloadFile saved under the zip name.
		settings.removePrefPersistent(zName);
		if (dtask != null) {
			// Reports splitCount + 1 steps; each loop pass is one step, with progress sent at most
			// every 300 ms.
			dtask.onExtracting(splitCount + 1);
		}

		long time = System.currentTimeMillis();
		long elapsed = 0;
		int step = 1;
		for (int d = 0; d < splitCount; d++) {

			// Deletes the marker and the data file of each part index; files that don't exist are
			// skipped.
			final String sLog = mLogName + "/" + logN + zName + "_" + d;
			final File zFile = new File(sLog);
			if (zFile.exists()) {
				zFile.delete();
			}

			final File zCheck = new File(mLogName + "/" + zName + "_" + d);

			if (zCheck.exists()) {
				zCheck.delete();
			}
			if (dtask != null) {
				if (elapsed >= 300) {
					time = System.currentTimeMillis();
					dtask.onProgressUpdate(step, splitCount + 1);
				}
				elapsed = System.currentTimeMillis() - time;
			}
			step++;
		}
	}

	/**
	 * Tasks waiting to run, filled by enqueueTask and drained from the front by runTasks;
	 * onDestroy sets it to null.
	 */
	private LinkedList<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

	/**
	 * Runs the queued tasks one after the other until one fails or the
	 * download is stopped.
	 *
	 * @return 0 when nothing was queued, -1 when every task succeeded, -9
	 *         otherwise
	 */
	private int runTasks() {
		// A null or empty queue returns 0 without touching the counters.
		if (taskQueue != null && !taskQueue.isEmpty()) {
			try {

				// Each run adds one unit to both counters; e.g. in a fresh instance three queued
				// tasks make totalCount 3 in enqueueTask and 4 here, so the total passed on is 4 *
				// 100 + 4 * 100 = 800 with progress 1.
				totalCount++;
				completedCount++;

				// Skipped once onDestroy has cleared expansionClient.
				if (null != expansionClient) {
					expansionClient.onDownloadStateChanged(4);

					expansionClient.onDownloadProgress(new DownloadProgressInfo(totalCount * 100 + totalCount * 100, completedCount, 1, -1.0f));
				}
				boolean status = true;

				// Held while all tasks run, so an enqueueTask call from another thread waits until
				// the run ends.
				synchronized (taskQueue) {
					boolean init = true;
					while (isDownloading && taskQueue != null && !taskQueue.isEmpty()) {
						final DownloadTask task = taskQueue.removeFirst();

						// Only the first task announces position 1 before running; later positions
						// are sent after each task finishes.
						if (init) {
							task.broadcastProgress(new int[] { totalCount, 1 }, task.getTitle());
							init = false;
						}

						task.run();

						// While still downloading, one disabled task ends the run:
						// broadcastFinished is sent and the remaining tasks stay queued.
						status &= task.enabled;
						if (isDownloading && !status) {
							task.broadcastFinished();
							break;
						}

						if (isDownloading) {
							completedCount++;
							task.broadcastProgress(new int[] { totalCount, completedCount }, task.getTitle());
						}
					}

					// After a stop the leftover tasks are dropped, so a later run starts empty.
					if (!isDownloading && taskQueue != null) {
						taskQueue.clear();
					}
				}

				if (!status) {
					return -9;
				}

				// -1 means the run ended with isDownloading still set and every task enabled; a
				// stop ends at -9 below.
				if (isDownloading) {
					return -1;
				}
			} catch (Exception e) {
				AppUtils.logException(e, true);
			}
			return -9;
		}
		return 0;
	}

	private void enqueueTask(DownloadTask download) {
		// Tasks offered while isDownloading is false are dropped without notice.
		if (isDownloading) {
			// Rebuilds the queue if onDestroy cleared it.
			if (taskQueue == null) {
				taskQueue = new LinkedList<DownloadTask>();
			}
			synchronized (taskQueue) {

				taskQueue.addLast(download);

				// totalCount grows by one per accepted task and is the total later reported by
				// runTasks.
				totalCount++;

				taskQueue.notify();
			}
		}
	}
}
