/*
 * Runs one sync pass that turns a downloaded list of updates into a chain of queued tasks. A
 * forced run only reports success and queues nothing. Otherwise run fetches the updates JSON,
 * records the DAO version, then enqueues one download-and-apply task per entry, then a task that
 * bumps the version only if every apply succeeded, then an optional popularity task, and last a
 * cancelable SQL task that refreshes attraction pictures. The per-update tasks and the version
 * task share the allSucceeded flag through the enclosing instance.
 */
package com.velbevik.dao.services;

import android.content.Intent;

import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

final class AutoSyncManadgerIntentServiceClosure9 extends AutoSyncTask{
    final AutoSyncManadgerIntentService service;
    final boolean forced;
    final boolean updatePopularity;
    final Intent intent;
    /**
     * Starts true and is only ever cleared by the per-update tasks; the version task reads it to
     * decide whether to record the new version.
     */
    boolean allSucceeded = true;

    AutoSyncManadgerIntentServiceClosure9(AutoSyncManadgerIntentService service, String debugName, boolean forced, boolean updatePopularity,
                                    Intent intent) {
        super(service, debugName);
        this.service = service;
        this.forced = forced;
        this.updatePopularity = updatePopularity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A forced run skips fetching and queuing entirely and just marks itself successful.
        if (this.forced) {
            this.enabled = true;
            return;
        }
        new Tracker2();
        try {
            String tmpStr = this.service.synchronisation.fetchUpdatesJson();
            if (!AppUtils.isNullOrEmpty(tmpStr)) {
                // Captured before any update is applied, so the version task can tell whether
                // applying the updates changed the stored version.
                final int savedCount = this.service.attractionDao.getVersion();
                final JSONArray updates = new JSONObject(tmpStr).getJSONArray("updates");
                new StringBuilder("AutoSyncManadgerIntentService.getSyncWithBookingComValue.count: ").append(updates.length());
                // Stops enqueuing as soon as the service's running flag is cleared; entries
                // already queued stay queued and the version task is still queued after them.
                for (int i = 0; i < updates.length() && AutoSyncManadgerIntentService.running; i++) {
                    // Java only lets the anonymous task capture an effectively final local, so the
                    // loop counter is copied.
                    final int index = i;
                    enqueue(new AutoSyncTask(this.service, "") {
                        @Override
                        public void run() {
                            boolean z = false;
                            new Tracker2();
                            try {
                                JSONObject tmpJson = updates.optJSONObject(index);
                                String url = tmpJson.optString("data");
                                String tmpStr = Utils.readStreamToString(Utils.openHttpStream(url), "ISO_8859_1", false);
                                boolean tryAgain = AppUtils.isNullOrEmpty(tmpStr);
                                int attempts = 0;
                                // Retry empty downloads while the network is up, at most three more times
                                while (tryAgain && AppUtils.isNetworkAvailable(AutoSyncManadgerIntentServiceClosure9.this.service.getApplicationContext()) && attempts < 3) {
                                    tmpStr = Utils.readStreamToString(Utils.openHttpStream(url), "ISO_8859_1", false);
                                    tryAgain = AppUtils.isNullOrEmpty(tmpStr);
                                    attempts++;
                                    if (tryAgain) {
                                        Thread.sleep(5000L);
                                    }
                                }
                                // Short-circuiting means applyUpdates is never called on a
                                // still-empty body; its result, with the entry's timestamp (0 if
                                // absent, per optLong), decides success.
                                if (!tryAgain && AutoSyncManadgerIntentServiceClosure9.this.service.synchronisation.applyUpdates(new JSONObject(tmpStr), tmpJson.optLong("timestamp"))) {
                                    z = true;
                                }
                                this.enabled = z;
                                // The compound AND makes one failure stick, so later successful
                                // updates cannot set the shared flag back to true.
                                AutoSyncManadgerIntentServiceClosure9.this.allSucceeded &= this.enabled;
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                                this.enabled = false;
                                AutoSyncManadgerIntentServiceClosure9.this.allSucceeded = false;
                            }
                        }
                    });
                }
                enqueue(new AutoSyncTask(this.service, "") {
                    @Override
                    public void run() {
                        try {
                            if (!AutoSyncManadgerIntentServiceClosure9.this.allSucceeded) {
                                this.enabled = false;
                            } else {
                                // For example, saved 7 and now 7 skips the call, while saved 7 and
                                // now 8 records the new version.
                                if (savedCount != AutoSyncManadgerIntentServiceClosure9.this.service.attractionDao.getVersion()) {
                                    AutoSyncManadgerIntentServiceClosure9.this.service.attractionDao.updateVersion();
                                }
                                this.enabled = true;
                            }
                        } catch (Throwable e) {
                            this.enabled = false;
                        }
                    }
                });
                // A null intent allows the popularity step, and a missing EXECUTE_POPULARITY extra
                // defaults to true.
                if (this.enabled && this.updatePopularity && (this.intent == null || this.intent.getBooleanExtra("EXECUTE_POPULARITY", true))) {
                    enqueue(new AutoSyncTask(this.service, "") {
                        @Override
                        public void run() {
                            this.enabled = AutoSyncManadgerIntentServiceClosure9.this.service.synchronisation.updatePopularity();
                        }
                    });
                }
                enqueue(new AutoSyncTask(this.service, "") {
                    @Override
                    public boolean isCancelable() {
                        return true;
                    }

                    @Override
                    public void run() {
                        // Sets each attraction's zpicture to the image file name of its
                        // lowest-position picture; the outer WHERE matches only attractions that
                        // have at least one picture, so the others keep their current value.
                        AutoSyncManadgerIntentServiceClosure9.this.service.attractionDao.execSql("UPDATE zattraction SET zpicture =(SELECT zpicture.zimagefilename FROM zpicture WHERE   zattraction.z_pk=zpicture.zattraction  order by zpicture.zposition asc limit 1) WHERE zattraction.z_pk = (SELECT zpicture.zattraction FROM zpicture WHERE zattraction.z_pk=zpicture.zattraction order by zpicture.zposition asc)");
                        this.enabled = true;
                    }
                });
            }
        } catch (Exception e) {
            // Fetch or parse failures leave the queue unchanged
        }
    }
}
