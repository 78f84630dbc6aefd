/*
 * Augmented-reality screen that shows points of interest around the user as markers and shows
 * details for the marker the base class passes to showPoi. checkServices sets up the views,
 * restores the saved subject, stores the radius and starts the task that builds the subject
 * buttons. Choosing a subject, resuming or a location change each call scheduleRefresh, which
 * posts the marker-loading runnable 400 ms later and cancels any pending one. showPoi fills the
 * info toolbar and resetSelection hides it again; in the free version an upgrade bar takes its
 * place while no point is shown, and onAccuracyChanged toggles a calibration hint.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.ar.AugmentedActivity;
import com.velbevik.ar.WorldData;
import com.velbevik.ar.views.Marker;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Displays an augmented world.
 */
public class AugmentedRealityActivity extends AugmentedActivity {
    
    /**
     * Calibration hint, shown by onAccuracyChanged when sensors report low accuracy or the base
     * class sets calibrationNeeded.
     */
    private View notCalibrateView;
    
    /**
     * Posts refreshTask on the thread that created the activity; onDestroy nulls it, which turns
     * later scheduleRefresh calls into no-ops.
     */
    private Handler handler = new Handler();
    
    /**
     * Subject whose points are loaded; -1 means none chosen yet, and the subject task then
     * replaces it with the first usable subject.
     */
    int selectedSubjectId;
    /**
     * The formater.
     */
    private DecimalFormat distanceFormat;
    
    /**
     * The task doing the refreshing.
     */
    private Runnable refreshTask = new AugmentedRealityActivity$1(this);

    /**
     * The whole bar.
     */
    private LinearLayout infoToolbar;

    /**
     * The container of the poi description.
     */
    ScrollView descriptionScroll;
    /**
     * Language.
     */
    private String languageCode;
    
    /**
     * Read once in checkServices and used for every distance label on this screen.
     */
    private boolean metricUnits;
    
    /**
     * Decides whether the upgrade bar appears; read once in checkServices.
     */
    private boolean freeVersion;

    /**
     * Name of the poi currently displayed.
     */
    private String lastPoiName;

    /**
     * Marker bitmaps keyed by subject id, filled by the refresh runnable and emptied in onDestroy.
     */
    SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>();

    /**
     * Holds the subject buttons added by the subject task; highlightSubject iterates its children.
     */
    ViewGroup subjectContainer;

    /**
     * Button currently shown in its subject color; null until the subject task finds the selected
     * subject.
     */
    TextView selectedSubjectView = null;

    /**
     * Upgrade bar, visible only in the free version and only while no point is shown.
     */
    private View previousBar;

    private TextView distanceTextView;

    /**
     * Ignores ids of zero or below; otherwise it saves the choice so the next checkServices
     * restores it, recolors the buttons and queues a marker reload.
     */
    void selectSubject(final int subjectId, final TextView view) {
        if (subjectId > 0) {
            selectedSubjectId = subjectId;
            appSettings.setIntPref("com.velbevik.pref.key.ar.subject", subjectId);
            highlightSubject(view);
            scheduleRefresh();
        }
    }
    
    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size, where a size of zero or below becomes 1, so a 48 by -1
     * drawable gives a 48 by 1 bitmap instead of an exception.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height > 0 ? height : 1,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawable is scaled to fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Runs the screen setup after the base class; the whole body is in one try, so a failure part
     * way logs the exception and skips the remaining steps.
     */
    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        try {
            super.checkServices(savedInstanceState);
            sendScreenView("Augmented_Reality", true);
            getGuideDao();
            Context applicationContext = getApplicationContext();
            notCalibrateView = findViewById(R.id.notCalibrateLL);
            notCalibrateView.setVisibility(View.GONE);

            distanceFormat = new DecimalFormat();
            distanceFormat.setMaximumFractionDigits(2);
            distanceFormat.setMinimumFractionDigits(2);

            metricUnits = AppPreferences.usesMetricDistance(applicationContext);
            
            Locale currentDeviceLocale = AppPreferences.getLocale(getApplicationContext());
            // The normalized code is what showPoi uses to fetch descriptions.
            languageCode = AppPreferences.normalizeLanguage(currentDeviceLocale.getLanguage());  
            freeVersion = isFreeVersion();
            previousBar = findViewById(R.id.previousBarLL_ref);
            if (previousBar != null) {
                if (freeVersion) {
                    previousBar.setVisibility(View.VISIBLE);
                    View upgradeBtn = findViewById(R.id.upgradeBtn);
                    Context context = getApplicationContext();
                    SessionUtils.ensureSession(context);
                    final int numberOfPOIFree = AppPreferences.getFreePoiCount(SessionUtils.getGuideId(context), context);
                    TextView textView = (TextView) findViewById(R.id.moreItemTV);
                    // When the stored free count is zero or below, the text shows 1000 instead.
                    textView.setText(
                            getString(R.string.Get__STRING_places_in_the_full_guide_with_additional_features,
                            numberOfPOIFree > 0 ? numberOfPOIFree : 1000));
                    upgradeBtn.setOnClickListener(new AugmentedRealityActivity$3(this));
                } else {
                    previousBar.setVisibility(View.GONE);
                }
            }

            subjectContainer = (ViewGroup) findViewById(R.id.arSubjectLL);
            distanceTextView = (TextView) findViewById(R.id.distancePoiViewTV);
            updateDistanceText(radiusBar.getProgress(),
                    metricUnits);

            descriptionScroll = (ScrollView) findViewById(R.id.descriptionScrollView);
            descriptionScroll.setVisibility(View.GONE);
            // The description panel is limited to half the display height minus 20 pixels, e.g.
            // 940 on a 1920-pixel display.
            descriptionScroll.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight() / 2 - 20;

            infoToolbar = (LinearLayout) findViewById(R.id.arInfoToobarLL);
            // INVISIBLE keeps the toolbar's space in the layout while it is empty.
            infoToolbar.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 1, 2, 1);
            params.gravity = Gravity.CENTER;

            // Restores the last chosen subject, or -1 when none was saved.
            selectedSubjectId =
                    appSettings.getIntPref("com.velbevik.pref.key.ar.subject",
                            -1);

            // Started only after selectedSubjectId is read, since the task compares each subject
            // against it and replaces -1.
            new AugmentedRealityActivity$4(this, params).execute(new Void[0]);

            findViewById(R.id.closeToolBarInfoIM).setOnClickListener(new AugmentedRealityActivity$5(this));

            findViewById(R.id.cancelARBtn).setOnClickListener(new AugmentedRealityActivity$6(this));

            if (radiusBar != null) {
                appSettings.setIntPref("com.velbevik.pref.key.ar.distance",
                        radiusBar.getProgress());
            }

            // The screen starts with no selected point and the toolbar hidden.
            resetSelection();
            updateDistanceText(radiusBar.getProgress(), metricUnits);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling handler and refreshTask makes later scheduleRefresh calls do nothing; the icon
        // cache is emptied to drop its bitmaps.
        super.onDestroy();
        notCalibrateView = null;
        handler = null;
        refreshTask = null;
        distanceTextView = null;
        infoToolbar = null;
        descriptionScroll = null;
        lastPoiName = null;
        selectedSubjectView = null;
        subjectContainer = null;
        languageCode = null;
        distanceFormat = null;
        previousBar = null;
        notCalibrateView = null;
        if (iconCache != null) {
            iconCache.clear();
            iconCache = null;
        }
    }

    @Override
    protected final void onArResume() {
        super.onArResume();
        
        // store the current radius and refresh the markers
        if (radiusBar != null) {
            appSettings.setIntPref("com.velbevik.pref.key.ar.distance",
                    radiusBar.getProgress());

            // Any shown point is deselected before the markers are reloaded.
            resetSelection();
            updateDistanceText(radiusBar.getProgress(), metricUnits);
            scheduleRefresh();
        }
    }

    /**
     * Fills the info toolbar for the given marker. The views, the description query and the open
     * check are redone only when the point's name differs, ignoring case, from lastPoiName;
     * repeated calls for the same point only keep the toolbar visible and the selection set.
     */
    @Override
    protected final void showPoi(final Marker nearestWorldItem) {
        if (nearestWorldItem != null && nearestWorldItem.poi != null) {
            Context applicationContext = getApplicationContext();
            // The label is recomputed on every call, but it reaches the screen only when the block
            // below runs for a new name.
            nearestWorldItem.poi.updateDistanceLabel(applicationContext, nearestWorldItem.getDistance(),
                    metricUnits);

            PointOfInterest2 poi = nearestWorldItem.poi;
           

            if (poi != null) {
                if (lastPoiName == null
                        || !lastPoiName.equalsIgnoreCase(poi.name)) {
                    ((TextView) findViewById(R.id.poiNameTV)).setText(poi.name);
                    ((TextView) findViewById(R.id.categoryNameTV)).setText(poi.categoryName);
                    View rating = findViewById(R.id.arRatingBar);
                    rating.setVisibility(View.VISIBLE);
                    ((RatingTextView) rating).setRating((float) poi.rating, true);
                    PriceIconTextView priceIV = (PriceIconTextView) findViewById(R.id.arPriceIV);
                    // A price range of zero or below hides the icon and clears its text; INVISIBLE
                    // keeps its slot in the row.
                    if (poi.priceRange > 0) {
                        priceIV.setPriceLevel(poi.priceRange, false);
                        priceIV.setVisibility(View.VISIBLE);
                    } else {
                        priceIV.setVisibility(View.INVISIBLE);
                        priceIV.setText("");
                    }
                    final View descriptionIcon = findViewById(R.id.arIconDescriptionIV);
                    // Queried on the calling thread each time a new point is shown, in the
                    // language chosen in checkServices.
                    final String description = getGuideDao().getDescription(poi.poiId, languageCode);
                    // Collapsed whenever a new point is shown, so the user opens it again through
                    // the listener.
                    descriptionScroll.setVisibility(View.GONE);
                    if (!AppUtils.isNullOrEmpty(description)) {
                        descriptionIcon.setVisibility(View.VISIBLE);
                        final TextView descriptionText = (TextView) findViewById(R.id.descriptionTV);
                        try {
                            // If HTML conversion throws, the raw text is shown with only <br/>
                            // turned into line breaks.
                            descriptionText.setText(Utils.fromHtml(description));
                        } catch (Exception e) {
                            descriptionText.setText(description.replaceAll("<br/>", "\n"));
                        }
                        // One listener is shared by three views, so tapping any of them toggles
                        // the same panel.
                        final AugmentedRealityActivity$2 listener = new AugmentedRealityActivity$2(this);
                        descriptionText.setOnClickListener(listener);
                        descriptionIcon.setOnClickListener(listener);
                        findViewById(R.id.arDescripLL).setOnClickListener(listener);
                    } else {
                        descriptionIcon.setVisibility(View.GONE);
                    }
                    StringBuffer text = new StringBuffer();
                    
                    TextView infoText = (TextView) findViewById(R.id.openAndDistanceTV);
                    // getTime yields the current instant; the GMT zone of the calendar does not
                    // change it.
                    final boolean isOpen =
                            poi.isOpenOn(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(),
                                    dbHelper);
                    if (isOpen) {
                        text.append(getString(R.string.Open)).append("\n");
                    } else {
                        text.append(getString(R.string.Close)).append("\n");
                    }
                    if (poi.distanceLabel != null) {
                        // The distance line is added only when a label exists, so the text can end
                        // with the Open or Close line and its newline.
                        text.append(getString(R.string.STRING_away, poi.distanceLabel));
                    }
                    infoText.setText(text.toString());
                    // Remembered so the next call for the same name skips the rebuild.
                    lastPoiName = poi.name;
                }
                infoToolbar.setVisibility(View.VISIBLE);
                // The upgrade bar gives way to the toolbar; resetSelection brings it back.
                if (freeVersion && previousBar != null) {
                    previousBar.setVisibility(View.GONE);
                }
            }
            // Marks the point as selected in WorldData by id; resetSelection uses -1 for none.
            WorldData.setSelectedPoi(nearestWorldItem.poi.poiId);
        }
    }

    @Override
    protected final void onDataRefresh() {
        resetSelection();
    }

    /**
     * Clears the selection with -1, hides the toolbar and description, and in the free version
     * shows the upgrade bar again. lastPoiName is kept, so showing the same point after a reset
     * skips the rebuild and reuses the texts already in the views.
     */
    final void resetSelection() {
        WorldData.setSelectedPoi(-1);
        infoToolbar.setVisibility(View.INVISIBLE);
        descriptionScroll.setVisibility(View.GONE);
        if (previousBar != null && freeVersion) {
            if (freeVersion) {
                previousBar.setVisibility(View.VISIBLE);
            } else {
                previousBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * maxDistance is the raw radius bar progress, formatted by GeoUtils in metric or non-metric
     * units.
     */
    void updateDistanceText(final double maxDistance, final boolean metric) {
        if (distanceTextView != null) {
            final Context applicationContext = getApplicationContext();

            distanceTextView.setText(
                    getString(R.string.Max_distance_tow_points__STRING,
                            GeoUtils.formatDistance(applicationContext, maxDistance, metric)));
        }
    }

    /**
     * Removing the pending post before posting again means calls at 0, 100 and 300 ms lead to a
     * single refresh at 700 ms.
     */
    final void scheduleRefresh() {
        if (handler != null && refreshTask != null && !isFinishing()) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 400);
        }
    }

    @Override
    public final void handleBack() {
        // Back opens the guide screen through the shared navigator.
        ActivityNavigator.getInstance().openGuide(
                (Context) AugmentedRealityActivity.this);      
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Each location change queues a reload so markers are queried around the new position.
        super.onLocationChanged(location);
        scheduleRefresh();
    }

    /**
     * Gives the chosen button the color stored in its tag and greys every other TextView child; a
     * view without that tag would make the Integer unboxing throw.
     */
    void highlightSubject(final TextView view) {
        if (view != null) {
            selectedSubjectView = view;
            selectedSubjectView.setBackgroundColor((Integer) selectedSubjectView.getTag(R.string.hack_tag_sticky));
            final int count = subjectContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childView = subjectContainer.getChildAt(i);
                if (childView instanceof TextView && childView != view) {
                    ((TextView) childView).setBackgroundColor(AppUtils.getColor(getApplicationContext(),
                            R.color.TGLightGreyColor));
                }
            }
        }
    }

    /**
     * calibrationNeeded shows the hint for any sensor. For the magnetic field and accelerometer,
     * UNRELIABLE or LOW accuracy shows it and anything else hides it, e.g. MEDIUM; a report from
     * any other sensor hides it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        if (null != sensor) {
            if (calibrationNeeded || sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (calibrationNeeded
                || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE
                || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                    if (notCalibrateView != null) {
                        notCalibrateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (notCalibrateView != null) {
                        notCalibrateView.setVisibility(View.GONE);
                    }                    
                }
            } else {
                if (notCalibrateView != null) {
                    notCalibrateView.setVisibility(View.GONE);
                }
            }
        }
    }
    

}
