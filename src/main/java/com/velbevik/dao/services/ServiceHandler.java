package com.velbevik.dao.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the intents of an {@link IntentService} one after the other on its worker thread,
 * and stops the service once the last one started is handled.
 */
final class ServiceHandler extends Handler {

    private final IntentService service;

    ServiceHandler(IntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.onHandleIntent((Intent) msg.obj);
        service.stopSelf(msg.arg1);
    }
}
