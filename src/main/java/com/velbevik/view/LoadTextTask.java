/*
 * Reads a text fragment's file off the UI thread and shows it in the fragment's description view.
 * The file is the fragment's path and fileName joined with "/", read as UTF-8.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.util.Utils;

import java.io.FileInputStream;

final class LoadTextTask extends AsyncTask {
    final TextDocumentFragment fragment;

    LoadTextTask(TextDocumentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private String readFile() {
        String result = null;
        try {
            result = Utils.readStreamToString(new FileInputStream(this.fragment.path + "/" + this.fragment.fileName),
                                              "UTF-8",
                                              true);
        } catch (final Exception e) {
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.readFile();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        // A finishing fragment or a missing view gets nothing, since the task can outlive the
        // fragment's views.
        if (!fragment.isFinishing()) {
            if (this.fragment.descriptionView != null) {
                try {
                    // A null result from a failed read leaves the TextView empty.
                    this.fragment.descriptionView.setText((String) result);
                } catch (final Exception e) {
                }
            }
        }

    }
}
