/*
 * Background task that, when run, removes the stored account through AccountUtils; any exception
 * is logged and swallowed, so a failed removal never escapes run.
 */
package com.velbevik.storage;

import com.velbevik.model.BackgroundTask;
import com.velbevik.util.AppUtils;

final class AhClosure3 extends BackgroundTask {
    final AccountUtils accountUtils;
    final String account;

    AhClosure3(AccountUtils utils, String name, String account) {
        super(name);
        accountUtils = utils;
        this.account = account;
    }

    @Override
    public final void run() {
        try {
            accountUtils.removeUser(account);
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
    }
}
