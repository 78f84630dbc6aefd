/*
 * Counts how many home-screen openings pass before the sync service asks for a pop-up, by calling
 * the service's action 6 once per opening and catching the "mode" broadcasts it sends on the local
 * "com.velbevik.dl2" channel. setUp resets the singletons, unpacks the sample guide, registers the
 * receiver that fills the shared modes list and builds the single service instance that every
 * opening goes through. The rate-prompt test clicks the dialog's buttons between counts and clears
 * modes each time. The advertisement test then replays the 1321 mode to a fresh home screen and
 * follows it to the ad's picture.
 */
package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.depaso.euskadiguide.R;

import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.fragment.RateDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pop-ups that action 6 of the sync service asks the home screen for, from the opening counters. */
@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {

    /**
     * Every mode received, in arrival order; openUntilPopup treats "not empty" as "a pop-up was
     * asked for", so a test must clear it before counting again.
     */
    private final List<Integer> modes = new ArrayList<>();
    private AutoSyncManadgerIntentService service;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Without this reset, singletons would keep the guide and preferences of an earlier test,
        // along with its opening counters.
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // -1 marks a broadcast that carries no mode.
                modes.add(intent.getIntExtra("mode", -1));
            }
        }, new IntentFilter("com.velbevik.dl2"));
        // One instance serves every opening, and onHandleIntent is called on it directly rather
        // than through a started intent.
        service = Robolectric.buildService(AutoSyncManadgerIntentService.class).create().get();
        prefs = AppPreferences.getInstance(context);
    }

    /** Openings until the first pop-up: the number of openings it took. */
    private int openUntilPopup(boolean ads, int max) {
        // Openings are numbered from 1, so the value returned is the number of the opening after
        // which the first mode arrived; -1 means none arrived within max.
        for (int opening = 1; opening <= max; opening++) {
            // action2 and action3 are always opposite, chosen by ads, while action6 and action7
            // are always true.
            Intent intent = new Intent().putExtra("action", 6).putExtra("action2", ads).putExtra("action3", !ads)
                    .putExtra("action6", true).putExtra("action7", true);
            service.onHandleIntent(intent);
            // The broadcast reaches the receiver through the main looper, so it must idle before
            // modes is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (!modes.isEmpty()) {
                return opening;
            }
        }
        return -1;
    }

    @Test
    public void theRatePromptComesAfterEightyOpeningsAgainFortyAfterRemindLaterAndNeverAfterNever() {
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The first prompt comes on opening 82 and carries mode 1322, which the home screen
        // answers with the rate dialog.
        assertEquals(82, openUntilPopup(false, 200));
        assertEquals(Integer.valueOf(1322), modes.get(0));
        // The home screen is built before counting so that its receiver shows the dialog whose
        // buttons are clicked here.
        rateDialogButton(home, R.id.remindMeLaterBtn).performClick();
        modes.clear();
        assertEquals(42, openUntilPopup(false, 200));
        rateDialogButton(home, R.id.dontAskAgainBtn).performClick();
        modes.clear();
        // After "don't ask again", 400 openings bring no mode at all.
        assertEquals(-1, openUntilPopup(false, 400));
    }

    /** A button of the rate prompt that the home screen shows on the service's answer. */
    private static View rateDialogButton(GuideActivity home, int id) {
        // The dialog fragment is added in response to the broadcast, so the looper must run before
        // the lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is the class's toString() form, "class " followed by its name.
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.class.toString());
        return dialog.getView().findViewById(id);
    }

    /** Every hundred and fifty openings the home screen shows the advertisement: the picture of the sample ad. */
    @Test
    public void theAdvertisementComesEveryHundredAndFiftyOpenings() throws Exception {
        // With ads set, the first pop-up comes on opening 152 with mode 1321, and the
        // KEY_PUB_COUNT counter is back at 0 afterwards.
        assertEquals(152, openUntilPopup(true, 400));
        assertEquals(Integer.valueOf(1321), modes.get(0));
        assertEquals(0, prefs.getIntOrZero("KEY_PUB_COUNT"));

        Context context = RuntimeEnvironment.getApplication();
        // The ad's picture can only load once the guide's pictures are installed.
        assertTrue(OfflineDataManager.installPictures("euskadi", false, context, null));
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // This sends the same broadcast the service sent, to a home screen that did not exist
        // during the count.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.velbevik.dl2").putExtra("mode", 1321));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ads = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideAdsActivity.class.getName(), ads.getComponent().getClassName());
        GuideAdsActivity ad = Robolectric.buildActivity(GuideAdsActivity.class, ads).setup().get();
        android.widget.ImageView picture = (android.widget.ImageView) ad.findViewById(R.id.pictureAttractionDescription);
        // The picture loads off the main thread, so this polls up to 100 times, 50 ms apart (about
        // 5 s), until a bitmap is set.
        for (int i = 0; i < 100 && !(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the 320x200 picture of the sample ad (the loader may scale it down)
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // A 320x200 picture gives 320 / 200 = 1.6, a ratio that holds even if the loader shrinks
        // it, within 0.05.
        assertEquals(1.6, bitmap.getWidth() / (double) bitmap.getHeight(), 0.05);
    }
}
