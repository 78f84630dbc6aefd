package com.velbevik.view;

import android.os.AsyncTask;

/**
 * A background load: {@link #loadInBackground()} runs off the UI thread, its result goes to
 * {@link #deliverResult(Object)} and then {@link #onFinished()} on the UI thread. Progress is published as
 * an array whose first element is a code. The first commit names the hooks of each step several ways;
 * each name hands on to the next, so a subclass overrides whichever name it uses.
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Runs the load on the shared thread pool, beside the other loads of the screen. */
    @SafeVarargs
    public final void executeTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Publishes a progress step: its code and its values. */
    protected final void publish(Integer code, Object... values) {
        Object[] step = new Object[values.length + 1];
        step[0] = code;
        System.arraycopy(values, 0, step, 1, values.length);
        publishStep(step);
    }

    @SuppressWarnings("unchecked")
    private void publishStep(Object[] step) {
        publishProgress((Progress[]) step);
    }

    // ------------------------------------------------------------------ background

    @SuppressWarnings("unchecked")
    @Override
    protected Result doInBackground(Params... params) {
        return (Result) loadInBackground();
    }

    /** @return the loaded data (off the UI thread) */
    protected Object loadInBackground() {
        return fetchAdData();
    }

    protected Object fetchAdData() {
        return doInBackground();
    }

    protected Object doInBackground() {
        return null;
    }

    // ------------------------------------------------------------------ UI thread

    @Override
    protected void onPreExecute() {
        onLoadStarted();
    }

    protected void onLoadStarted() {
        onStart();
    }

    protected void onStart() {
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        onProgress(values);
    }

    /** A published step: values[0] is its code. */
    protected void onProgress(Object[] values) {
    }

    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
        onFinished();
    }

    protected void deliverResult(Object result) {
        onLoadFinished(result);
    }

    protected void onLoadFinished(Object result) {
        onLoaded(result);
    }

    protected void onLoaded(Object result) {
        onAdLoaded(result);
    }

    protected void onAdLoaded(Object result) {
    }

    /** The result was delivered. */
    protected void onFinished() {
    }
}
