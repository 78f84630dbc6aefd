package com.velbevik;

import android.graphics.BitmapFactory;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Robolectric's native runtime looks its JNI constants up once, at the first call that needs them, with the
 * JNIEnv of the thread that called last. When two image loader threads make that first call together, one
 * looks classes up with the other's JNIEnv and the test JVM aborts ("Class not found: java/nio/FloatBuffer").
 * So, before each test, the main thread loads the runtime (Robolectric would next) and makes such a call
 * (reading a file's descriptor) while nothing else runs.
 */
public final class NativeConstantsFirst implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        DefaultNativeRuntimeLoader.injectAndLoad();
        try (FileInputStream empty = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
