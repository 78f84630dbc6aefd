package com.velbevik;

import com.velbevik.view.AbstractMtripActivity;

/**
 * Opens the sign-in screens; the screens themselves are opened by {@link ActivityNavigator}.
 */
public final class Navigator {

    private static Navigator instance;

    private Navigator() {
    }

    public static synchronized Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    /**
     * Opens the choice of sign-in (account, Facebook) when the network is there.
     *
     * @param mode what the sign-in is for (the MODE_KEY the login screens get)
     * @param requestCode the code the result comes back with
     */
    public static void open(int mode, AbstractMtripActivity activity, int requestCode) {
        ActivityNavigator.openLoginChooser(mode, activity, requestCode);
    }
}
