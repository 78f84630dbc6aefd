/*
 * Handler that updates a waiting-GPS fragment's locator icon when a message arrives. It holds the
 * fragment weakly, so a queued message does not keep the fragment alive, and it does nothing once
 * the fragment is collected or its activity is finishing.
 */
package com.velbevik.view.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class GpsHandler extends Handler {
    private final WeakReference<WaitingGPSFragment> fragmentRef;

    /**
     * GPS Handler
     */

    public GpsHandler(WaitingGPSFragment fragment) {
        fragmentRef = new WeakReference<WaitingGPSFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        final WaitingGPSFragment fragment = fragmentRef.get();

        if (fragment == null) {
            return;
        }

        if (fragment.getActivity().isFinishing()) {
            return;
        }

        // Locating is cleared before the later returns, so it is reset even when centering was
        // requested or the message is null.
        fragment.setLocating(false);

        if (fragment.centerRequested) {
            fragment.showActiveIcon();
            return;
        }

        if (msg == null) {
            return;
        }

        // Code 10 shows the active icon and code 11 the idle icon; any other code only clears
        // locating.
        switch (msg.what) {
            case 10:
                fragment.showActiveIcon();
                break;
            case 11:
                fragment.showIdleIcon();
                break;
        }
    }
}
