package com.velbevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velbevik.util.AppUtils;

/**
 * Opens links outside the app, in the browser or in the app that handles them (e.g. the Maps app).
 */
public final class LinkOpener {

    private static LinkOpener instance;

    private LinkOpener() {
    }

    public static synchronized LinkOpener ensureInstance() {
        if (instance == null) {
            instance = new LinkOpener();
        }
        return instance;
    }

    /** Opens the URL with the app the system chooses for it; nothing happens when none can. */
    public final void openExternalUrl(String url, Activity activity) {
        if (activity == null || AppUtils.isBlank(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (ActivityNotFoundException e) {
            AppUtils.logException(e, false, url);
        }
    }
}
