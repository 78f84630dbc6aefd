package com.velbevik.util;

/**
 * Progress of a long download, unpack or clean-up job, reported in steps.
 * The tasks implement the three hooks; the jobs report through the other names,
 * which hand on to the hooks.
 */
public interface ProgressListener {

    /** @return true while the job may go on */
    boolean isRunning();

    /** A job of the given number of steps starts. */
    void onExtracting(int count);

    /** Step current of count is done. */
    void onProgressUpdate(int current, int count);

    default boolean shouldContinue() {
        return isRunning();
    }

    default void onStart(int count) {
        onExtracting(count);
    }

    default void setMax(int count) {
        onExtracting(count);
    }

    default void setTotal(int count) {
        onExtracting(count);
    }

    default void onProgress(int current, int count) {
        onProgressUpdate(current, count);
    }

    default void updateProgress(int current, int count) {
        onProgressUpdate(current, count);
    }
}
