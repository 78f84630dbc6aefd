/*
 * Passes each received broadcast, with its context, intent and the ApkExpansionService class, to
 * the static DownloaderService.a call. A PackageManager.NameNotFoundException is logged through
 * AppUtils.logException instead of being rethrown.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.dao.services.ApkExpansionService;
import com.velbevik.util.AppUtils;

public class ApkExpansionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderService.a(context,intent, ApkExpansionService.class);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logException(e, false);
        }

    }
}
