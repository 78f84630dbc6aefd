package com.velbevik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric, its host on these machines: the launcher activity of the manifest,
 * the services it starts (the first-run install of the guide), and the screens it opens after, until the
 * home screen shows. Prints the screen's title and visible texts and writes a screenshot to
 * target/screenshot.png. Run it with the README's start command (surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Launch.launcher(120000);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        for (String text : Launch.texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
        View root = screen.getWindow().getDecorView();
        // An exact 1080×1920 measure and layout come first; a view that was never laid out has no
        // size and draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The bitmap gets real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
