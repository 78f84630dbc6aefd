/*
 * Service base that queues each start request as a Message on a handler bound to its own
 * HandlerThread, so requests run off the main thread, one at a time, in arrival order. onCreate
 * must run before any start request because it builds the looper and handler, and onDestroy quits
 * that looper.
 */
package com.velbevik.dao.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class IntentService extends Service {
    
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mRedelivery;

    
    public IntentService(String name) {
        super();
        mName = name;
    }
    
    /**
     * Drops every pending message and callback on the handler, which discards start requests not
     * yet handled.
     */
    public void removeCallbacks() {
    	mServiceHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();
        
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(this, mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        // The start id travels in arg1 and the intent in obj, where the handler reads them.
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent,startId);
        // Returns START_REDELIVER_INTENT when mRedelivery is set, otherwise START_NOT_STICKY.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
    }
    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    protected abstract void onHandleIntent(Intent intent);
}
