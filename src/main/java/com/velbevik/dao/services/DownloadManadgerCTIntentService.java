package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloads the data of the guides of a voyage (the container build): the guide database, map,
 * routing data, pictures, graphics, wiki, wallpaper, weather and the voyage documents. Each part is
 * a {@link DownloadCTTask}; the service runs them one after the other and broadcasts the progress on
 * "com.velbevik.dl".
 * <p>
 * Action 232 downloads the documents of the voyage "trip_id". Action 2 downloads the guide of the extra
 * "guide_key" for the trip type "trip_type"; action 3 stops.
 * A download is listed in {@link #getActiveDownloads()} under the guide key's hash code + 2 + 400 +
 * the trip type from its start to its end.
 */
public class DownloadManadgerCTIntentService extends IntentService {

    /**
     * Static so that a stop handled in onStartCommand reaches the worker thread. runTasks checks
     * it before each task and downloadParts before each part, so clearing it stops the run after
     * the step in progress.
     */
    static boolean isDownloading = false;

    /** The downloads running or queued, by id. */
    private static final List<Integer> activeDownloads = Collections.synchronizedList(new ArrayList<Integer>());

    /** Ids of the downloads completed since the process started. */
    static final List<Integer> downloadResults = Collections.synchronizedList(new ArrayList<Integer>());

    /** The state of the guide being downloaded. */
    static ValidationState statusListener;

    private static Context appContext;

    /**
     * One intent is reused for every broadcast, so each send overwrites the "mode" extra of the
     * one before.
     */
    Intent broadcastIntent = new Intent("com.velbevik.dl");
    AppPreferences preferences;
    /**
     * totalCount counts every task enqueued on this service instance and is not reset between
     * intents. It is the total sent with each task's progress.
     */
    int completedCount = 0;
    int totalCount = 0;
    /**
     * Guarded by its own lock: enqueue, runTasks and onDestroy all take it.
     */
    private final LinkedList<DownloadCTTask> taskQueue = new LinkedList<DownloadCTTask>();

    public DownloadManadgerCTIntentService() {
        super("DownloadManadgerCTIntentService");
    }

    /**
     * @return a copy of the ids of the downloads running or queued
     */
    public static List<Integer> getActiveDownloads() {
        synchronized (activeDownloads) {
            return new ArrayList<Integer>(activeDownloads);
        }
    }

    /**
     * Example: a key whose hashCode() is 1000 with trip type 3 gives 1000 + 2 + 400 + 3 = 1405.
     * The sum wraps like any int addition.
     */
    private static int downloadId(String guideKey, int tripType) {
        return guideKey.hashCode() + 2 + 400 + tripType;
    }

    /**
     * Unpacks the main (voyage) database from the assets when it is not in the databases folder yet.
     *
     * @return whether the main database is in place
     */
    public static boolean checkTripDatabase(Context appContext) {
        if (appContext == null) {
            return false;
        }
        File database = new File(StoragePaths.getInstance(appContext).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("main", appContext));
        // A zero-length file counts as missing, so a broken copy is unpacked again.
        if (database.exists() && database.length() > 0) {
            return true;
        }
        return OfflineDataManager.unpackDatabase("main", false, appContext, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        preferences = AppPreferences.getInstance(appContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent queue runs one intent at a time on the worker thread, so a stop sent as a
        // normal intent would only run after the download. It is handled here, on the main thread,
        // before queuing. onHandleIntent then ignores it because action 3 is neither 2 nor 232.
        if (intent != null && intent.getIntExtra("action", -1) == 3) {
            stopDownloads();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDownloading = false;
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast of this service, sendModeBroadcast included, goes through
        // LocalBroadcastManager and stays inside the process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendModeBroadcast(int mode) {
        if (broadcastIntent != null) {
            broadcastIntent.putExtra("mode", mode);
            sendBroadcast(broadcastIntent);
        }
    }

    private void stopDownloads() {
        isDownloading = false;
        removeCallbacks();
        activeDownloads.clear();
        sendModeBroadcast(125);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // This path does not add the download to activeDownloads and sends no end mode. A missing
        // "trip_id" is passed on as -1.
        if (intent != null && intent.getIntExtra("action", -1) == 232) {
            // the documents of the voyage just fetched (VoyageSync.startDownloadService)
            isDownloading = true;
            enqueue(new DownloadManadgerCTIntentServiceClosure(this, getString(R.string.Downloading_Poi_Database), "documents",
                    intent.getIntExtra("trip_id", -1), new ValidationState(SessionUtils.getCurrentGuideKey(), false)));
            runTasks();
            return;
        }
        if (intent == null || intent.getIntExtra("action", -1) != 2) {
            return;
        }
        String guideKey = intent.getStringExtra("guide_key");
        int tripType = intent.getIntExtra("trip_type", -1);
        if (AppUtils.isBlank(guideKey)) {
            return;
        }
        // The id is added only once, so the single remove in finally takes it out again.
        Integer id = Integer.valueOf(downloadId(guideKey, tripType));
        if (!activeDownloads.contains(id)) {
            activeDownloads.add(id);
        }
        try {
            downloadGuide(guideKey, tripType);
        } finally {
            // remove(Object) with the Integer, not remove(int) by index. In finally so that an
            // exception from downloadGuide still leaves the list.
            activeDownloads.remove(id);
        }
    }

    private void downloadGuide(String guideKey, int tripType) {
        Context context = getApplicationContext();
        ValidationState state = OfflineDataManager.buildDataState(context, guideKey, false);
        statusListener = state;
        // Data already complete is marked done without needing the network or the asset settings.
        if (state.isComplete()) {
            completeDownload(guideKey, tripType);
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            sendModeBroadcast(131);
            return;
        }
        JSONObject serverData;
        try {
            AssetManager assets = context.getAssets();
            // The settings come from the asset, read as ISO_8859_1, and only its "default" object
            // is kept. Any failure to open or parse it ends the download with mode 121.
            InputStream input = assets.open("data/data");
            serverData = new JSONObject(Utils.readStreamToString(input, "ISO_8859_1", true)).getJSONObject("default");
        } catch (Exception e) {
            AppUtils.logException(e, true);
            sendModeBroadcast(121);
            return;
        }
        // Must be set before runTasks, whose loop runs only while it is true.
        isDownloading = true;
        String title = getString(R.string.Downloading_Poi_Database);
        // Only the parts the state lacks are queued. Tasks run in the order they are enqueued.
        if (!state.hasTitle) {
            enqueue(new DownloadManadgerCTIntentServiceClosure11(this, title, guideKey, guideKey, state, tripType, false, serverData, guideKey));
        }
        if (!state.hasOffline) {
            enqueue(new DownloadManadgerCTIntentServiceClosure13(this, title, guideKey, serverData, state, guideKey, guideKey, tripType));
        }
        if (!state.hasAudio) {
            enqueue(new DownloadManadgerCTIntentServiceClosure3(this, title, guideKey, state, serverData, guideKey, guideKey));
        }
        if (!state.hasVideo) {
            enqueue(new DownloadManadgerCTIntentServiceClosure4(this, title, guideKey, state, serverData, guideKey, guideKey));
        }
        if (!state.hasTips) {
            enqueue(new DownloadManadgerCTIntentServiceClosure2(this, title, guideKey, serverData, false, guideKey, state, guideKey));
        }
        if (!state.hasDescription) {
            enqueue(new DownloadManadgerCTIntentServiceClosure5(this, title, guideKey, serverData, state, guideKey, guideKey));
        }
        if (!state.hasPhotos) {
            enqueue(new DownloadManadgerCTIntentServiceClosure9(this, title, guideKey, state));
        }
        if (!state.hasEvents) {
            enqueue(new DownloadManadgerCTIntentServiceClosure6(this, title, guideKey, state));
        }
        // These three are queued whatever the state says.
        enqueue(new DownloadManadgerCTIntentServiceClosure10(this, title, guideKey, state));
        enqueue(new DownloadManadgerCTIntentServiceClosure(this, title, guideKey, tripType, state));
        enqueue(new DownloadManadgerCTIntentServiceClosure12(this, title, guideKey, state, tripType));
        // runTasks gives -1 when every task succeeded (mode 122), 0 when nothing was queued (mode
        // 125), and -9 on failure or stop (mode 121).
        switch (runTasks()) {
            case -1:
                sendModeBroadcast(122);
                break;
            case 0:
                sendModeBroadcast(125);
                break;
            default:
                sendModeBroadcast(121);
                break;
        }
    }

    private void enqueue(DownloadCTTask task) {
        synchronized (taskQueue) {
            taskQueue.addLast(task);
            totalCount++;
        }
    }

    /**
     * Runs the queued tasks one after the other until one fails or the download is stopped.
     *
     * @return 0 when nothing was queued, -1 when every task succeeded, -9 otherwise
     */
    private int runTasks() {
        if (taskQueue.isEmpty()) {
            return 0;
        }
        boolean status = true;
        synchronized (taskQueue) {
            // The task in progress always runs to its end. A stop only keeps the next one from
            // starting.
            while (isDownloading && !taskQueue.isEmpty()) {
                DownloadCTTask task = taskQueue.removeFirst();
                task.broadcastProgress(new int[]{totalCount, 1});
                task.run();
                // task.enabled is the success flag after run(). The first failing task broadcasts
                // its end and ends the run.
                status &= task.enabled;
                if (!status) {
                    task.broadcastFinished();
                    break;
                }
                completedCount++;
            }
            // Tasks left over after a stop count as a failure. clear() drops them so the next
            // intent starts with an empty queue.
            status &= taskQueue.isEmpty();
            taskQueue.clear();
        }
        isDownloading = false;
        return status ? -1 : -9;
    }

    /**
     * Marks the guide of a voyage downloaded: its download leaves the active list.
     */
    final void completeDownload(String guideKey, int tripType) {
        Integer id = Integer.valueOf(downloadId(guideKey, tripType));
        // remove(Object) with the Integer, not by index. downloadResults keeps each id once.
        activeDownloads.remove(id);
        if (!downloadResults.contains(id)) {
            downloadResults.add(id);
        }
        if (preferences != null) {
            preferences.setBoolSecure("IS_DOWNLOADING_DATA", false);
        }
        sendModeBroadcast(126);
    }

    /**
     * Records that the data of the guide being downloaded is at the given version.
     */
    final void markDataVersion(String version) {
        if (preferences != null && statusListener != null) {
            preferences.setBoolSecure("DATA_VERSION_" + version + "_" + statusListener.guideKey, true);
        }
    }

    /**
     * Downloads the parts of an archive, joins them into archivePath.zip, unzips it into dir and
     * lets the task check the result.
     *
     * @return whether the data is in place
     */
    final boolean downloadArchive(int size, String dir, String name, String archivePath, String firstName, String secondName,
                                  String[] urls, int partCount, DownloadCTTask task) {
        new File(dir).mkdirs();
        String zipPath = archivePath + ".zip";
        // The short-circuit joins the parts only after every part has been downloaded. Parts are
        // named archivePath_0 to archivePath_(partCount - 1).
        if (!downloadParts(size, archivePath, urls, partCount, task) || !joinParts(archivePath, zipPath, partCount)) {
            return false;
        }
        boolean unzipped = Utils.unzipFile(zipPath, dir, true, task);
        // unzipFile deletes the archive only on success, so this also removes it after a failed or
        // stopped unzip.
        new File(zipPath).delete();
        // A nonzero retry limit left on the task counts as failure even when every entry was
        // written.
        return unzipped && task.getRetryLimit() == 0;
    }

    /**
     * Downloads files one by one into dir; the zip archives among them are unzipped there.
     *
     * @return whether every file is in place
     */
    final boolean downloadFiles(int size, String dir, String name, String archivePath, String firstName, String secondName,
                                String[] urls, int fileCount, DownloadCTTask task) {
        new File(dir).mkdirs();
        if (!downloadParts(size, archivePath, urls, fileCount, task)) {
            return false;
        }
        boolean ok = true;
        for (int i = 0; i < fileCount; i++) {
            String part = archivePath + "_" + i;
            // The ".zip" test ignores case. Other files are moved into dir under the last segment
            // of their URL, e.g. ".../img/b.jpg" becomes "b.jpg".
            if (urls[i].toLowerCase().endsWith(".zip")) {
                ok &= Utils.unzipFile(part, dir, true, task);
                new File(part).delete();
            } else {
                String fileName = urls[i].substring(urls[i].lastIndexOf('/') + 1);
                ok &= new File(part).renameTo(new File(dir, fileName));
            }
        }
        return ok && task.getRetryLimit() == 0;
    }

    private boolean downloadParts(int size, String archivePath, String[] urls, int partCount, DownloadCTTask task) {
        // Progress counts bytes when the size is known, else files. Example: size 0 with 4 parts
        // reports 1/4, 2/4 and so on.
        int total = size > 0 ? size : partCount;
        int done = 0;
        for (int i = 0; i < partCount && i < urls.length; i++) {
            // Checked before every part. Parts already written stay on disk, so a later run
            // resumes from them.
            if (!isDownloading || !AppUtils.isNetworkAvailable(getApplicationContext())) {
                return false;
            }
            File part = new File(archivePath + "_" + i);
            // A non-empty part is taken as complete and counted without downloading it again.
            if (part.exists() && part.length() > 0) {
                done += size > 0 ? (int) part.length() : 1;
                continue;
            }
            try {
                Utils.writeStreamToFile(Utils.openHttpStream(urls[i]), part.getAbsolutePath(), true);
            } catch (Exception e) {
                AppUtils.logException(e, true);
                // The partial part is deleted so the next run does not take it as complete.
                part.delete();
                return false;
            }
            done += size > 0 ? (int) part.length() : 1;
            // Math.min keeps the progress within the total when the parts outgrow the declared
            // size.
            task.broadcastProgress(new int[]{total, Math.min(done, total)});
        }
        return true;
    }

    /**
     * Parts are appended in index order, and each is deleted once copied. A failure midway leaves
     * the parts not yet copied and a partial zip.
     */
    private boolean joinParts(String archivePath, String zipPath, int partCount) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(zipPath);
            byte[] buffer = new byte[8192];
            for (int i = 0; i < partCount; i++) {
                File part = new File(archivePath + "_" + i);
                InputStream input = new FileInputStream(part);
                try {
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    input.close();
                }
                part.delete();
            }
            return true;
        } catch (Exception e) {
            AppUtils.logException(e, true);
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                AppUtils.logException(e, true);
            }
        }
    }
}
