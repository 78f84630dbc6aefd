/*
 * Background task that, when run, registers the stored account through AccountUtils; any exception
 * is logged and swallowed, so a failed registration never escapes run.
 */
package com.velbevik.storage;

import com.velbevik.model.BackgroundTask;
import com.velbevik.util.AppUtils;

final class AhClosure extends BackgroundTask {
    final AccountUtils accountUtils;
    final String account;

    AhClosure(AccountUtils utils, String name, String account) {
        super(name);
        accountUtils = utils;
        this.account = account;
    }

    @Override
    public final void run() {
        try {
            accountUtils.registerUser(account);
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
    }
}
