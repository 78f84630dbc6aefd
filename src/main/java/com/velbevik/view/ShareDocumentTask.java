package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.io.File;
import java.io.FileInputStream;

public final class ShareDocumentTask extends AsyncTask {

    final GuideVoyageDocumentsActivity activity;

    public ShareDocumentTask(GuideVoyageDocumentsActivity activity) {
        super();
        this.activity = activity;
    }

    private static Intent buildShareIntent(Object... param) {
        Intent result = null;
        try {
            // Null or empty params give no intent, so onPostExecute starts nothing.
            if ((param != null) && (param.length > 0)) {
                result = new Intent(Intent.ACTION_SEND);
                // text/html is kept only when param[1] is empty.
                result.setType("text/html");
                if (!AppUtils.isNullOrEmpty(param[1].toString())) {
                    result.setType(param[1].toString());
                }
                // The file is copied first, so the URI put below points at a file that already
                // exists.
                Utils.writeStreamToFile(new FileInputStream(new File(param[0].toString())),
                                        param[2].toString(),
                                        false);
                // Put the file url in as an extra stream
                result.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + param[2].toString()));
                result.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            result = null;
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildShareIntent(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        result = (Intent) result;
        if (!this.activity.isFinishing()) {
            if (result != null) {
                this.activity.startActivity((Intent) result);
            }
            // Progress 93 is reported even when no intent was built, which matches message 93 sent
            // in onPreExecute.
            this.activity.notifyProgress(93);
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!this.activity.isFinishing()) {
            boolean bConnected = this.activity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet);
            if (bConnected) {
                this.activity.sendHandlerMessage(93);
                super.onPreExecute();
            }
        }
    }

}
