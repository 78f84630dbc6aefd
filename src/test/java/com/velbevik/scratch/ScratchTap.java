package com.velbevik.scratch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.MapMarker;
import com.velbevik.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScratchTap {

    @Test
    public void tap() throws Exception {
        Launch.clock = true;
        Activity screen = Launch.launcher(120000);
        if (System.getProperty("seed") != null) {
            Context app = RuntimeEnvironment.getApplication();
            AttractionDao guide = new AttractionDao(app, "euskadi");
            JournalDao journal = new JournalDao(app, guide);
            MapMarker note = new MapMarker(2);
            note.label = "Pintxos in the old town";
            note.setTimeMillis(new GregorianCalendar(2026, 5, 14, 12, 30).getTimeInMillis());
            journal.saveEntry(note, null, guide);
            MapMarker note2 = new MapMarker(2);
            note2.label = "Surf at Zurriola";
            note2.setTimeMillis(new GregorianCalendar(2026, 5, 16, 10, 0).getTimeInMillis());
            journal.saveEntry(note2, null, guide);
            for (int i = 0; i < 2; i++) {
                MapMarker picture = new MapMarker(1);
                picture.source = Utils.randomLocalImageName();
                picture.setTimeMillis(new GregorianCalendar(2026, 5, 14, 13 + i, 0).getTimeInMillis());
                Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                b.eraseColor(i == 0 ? Color.BLUE : Color.MAGENTA);
                journal.saveEntryWithBitmap(picture, b, null, guide);
            }
        }
        String taps = System.getProperty("taps", "");
        int step = 0;
        show(screen, step);
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("== tap " + tap);
            if ("<back>".equals(tap)) {
                screen.onBackPressed();
            } else {
                Launch.tap(screen, tap);
            }
            screen = Launch.follow(Launch.screens.peekLast(), 60000);
            show(screen, ++step);
        }
    }

    private static void show(Activity screen, int step) throws Exception {
        View root = Launch.top(screen);
        System.out.println("== " + step + " " + screen.getClass().getSimpleName()
                + (root != screen.getWindow().getDecorView() ? " (top window)" : ""));
        for (String text : Launch.texts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff808080);
        View below = screen.getWindow().getDecorView();
        if (below != root) {
            below.draw(canvas);
            canvas.drawColor(0x80000000);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
        }
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File("target/s-" + step + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
