package com.velbevik.util;

/**
 * Progress of a long download, unpack or clean-up job, reported in steps.
 * The tasks implement the three hooks, and the jobs report through them.
 */
public interface ProgressListener {

    /** @return true while the job may go on */
    boolean isRunning();

    /** A job of the given number of steps starts. */
    void onExtracting(int count);

    /** Step current of count is done. */
    void onProgressUpdate(int current, int count);
}
