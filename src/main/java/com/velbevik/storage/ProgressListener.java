/*
 * Lets long work report progress as a float and poll for cancellation.
 */
package com.velbevik.storage;

public interface ProgressListener {
    boolean isCancelled();
    void onProgress(float f);
}
