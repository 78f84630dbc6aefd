package com.velbevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.MapAnnotation;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.storage.InAppManager;

import org.mapsforge.a.a.a_2;

/**
 * View helpers: map annotations, the city-area line of the list rows, the sort key of the subject lists,
 * the map state kept in the preferences, keyboard, fades and a few screen-wide actions.
 */
public final class ViewUtils {

    private static final long FADE_MS = 250L;

    private ViewUtils() {
    }

    // ------------------------------------------------------------------ map annotations

    private static MapAnnotation annotation(int id, double latitude, double longitude, View view) {
        MapAnnotation annotation = new MapAnnotation();
        annotation.setUniqueID(id);
        annotation.setLocation(new SKCoordinate(longitude, latitude));
        if (view != null) {
            SKAnnotationView annotationView = new SKAnnotationView();
            annotationView.setView(view);
            annotation.setAnnotationView(annotationView);
        }
        return annotation;
    }

    /**
     * A marker in the colour with the label (a number or an icon symbol) drawn in the typeface.
     */
    public static MapAnnotation createAnnotation(int id, double latitude, double longitude, int color, String label,
                                                 Context context, Typeface typeface) {
        View view = OverlayViews.createMarkerViewWithLayout(color, label, context, typeface, R.layout.marker_layout);
        MapAnnotation annotation = annotation(id, latitude, longitude, view);
        annotation.type = color;
        return annotation;
    }

    /** A marker showing the given view. */
    public static MapAnnotation createAnnotation(int id, double latitude, double longitude, boolean selected, View view) {
        MapAnnotation annotation = annotation(id, latitude, longitude, view);
        annotation.isSelected = selected;
        return annotation;
    }

    /** A marker with a number or a symbol, marked as having one. */
    public static MapAnnotation createLabeledAnnotation(int id, double latitude, double longitude, int color, String label,
                                                        Context context, Typeface typeface) {
        MapAnnotation annotation = createAnnotation(id, latitude, longitude, color, label, context, typeface);
        annotation.hasNumber = true;
        try {
            annotation.number = Integer.parseInt(label);
        } catch (NumberFormatException e) {
            annotation.number = -1;
        }
        return annotation;
    }

    /** The marker of the next turn of a route. */
    public static SKAnnotation createRouteMarker(int id, double latitude, double longitude, Context context) {
        return annotation(id, latitude, longitude, OverlayViews.createUserRoutingMarkerView(context));
    }

    /** The marker of a searched place. */
    public static SKAnnotation createSearchAnnotation(int id, double latitude, double longitude, Context context) {
        View view = OverlayViews.createMarkerViewWithLayout(AppUtils.getColor(context, R.color.mainColor), "",
                context, null, R.layout.marker_layout);
        return annotation(id, latitude, longitude, view);
    }

    // ------------------------------------------------------------------ list rows

    /**
     * Shows the city area or the municipality of the row's place.
     *
     * @param municipalityFirst whether the municipality is preferred to the city area (compact rows)
     * @return true when a name was shown (the view is hidden when there is none)
     */
    public static boolean bindCityArea(TextView view, boolean municipalityFirst, Cursor cursor, int municipalityColumn,
                                       int cityAreaColumn) {
        if (view == null || cursor == null) {
            return false;
        }
        String municipality = municipalityColumn >= 0 ? cursor.getString(municipalityColumn) : null;
        String cityArea = cityAreaColumn >= 0 ? cursor.getString(cityAreaColumn) : null;
        String first = municipalityFirst ? municipality : cityArea;
        String second = municipalityFirst ? cityArea : municipality;
        String name = !AppUtils.isEmptyString(first) ? first : second;
        if (AppUtils.isEmptyString(name)) {
            view.setText("");
            view.setVisibility(View.GONE);
            return false;
        }
        view.setText(name);
        view.setVisibility(View.VISIBLE);
        return true;
    }

    /** Columns of the guide grid: 3 on tablets and in landscape, else 2. */
    public static int getColumnCount(Context context) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return AppUtils.isTablet(context.getResources()) || landscape ? 3 : 2;
    }

    // ------------------------------------------------------------------ sort key of a subject list

    /**
     * The sort key of the list of a subject: the one the user chose on that screen (kept in the preference
     * "KY_SORT_KEY_<screen>_<subject>_<guide>"), else events by date ("trip_dates" when the trip has dates,
     * "ac_date" otherwise) and the other subjects by popularity.
     */
    public static String buildSortKey(int subjectId, boolean isEvent, boolean isTour, ContentPeriod period, String screenName,
                                      AttractionDao dao) {
        if (dao != null && dao.context != null) {
            SessionUtils.ensureSession(dao.context);
            String chosen = AppPreferences.getInstance(dao.context)
                    .getStringPrefOr("KY_SORT_KEY_" + screenName + "_" + subjectId + "_" + SessionUtils.getCurrentGuideKey(), "");
            if (!AppUtils.isBlank(chosen)) {
                return chosen;
            }
        }
        if (isEvent) {
            return period != null && period.hasValidRange() ? "trip_dates" : "ac_date";
        }
        return GuideUtils.getSortKey(isTour, false);
    }

    public static String buildCacheKey(int subjectId, boolean isEvent, boolean isTour, ContentPeriod period, String screenName,
                                       AttractionDao dao) {
        return buildSortKey(subjectId, isEvent, isTour, period, screenName, dao);
    }

    public static String buildSubjectKey(int subjectId, boolean isEvent, boolean isTour, ContentPeriod period, String screenName,
                                         AttractionDao dao) {
        return buildSortKey(subjectId, isEvent, isTour, period, screenName, dao);
    }

    public static String resolveCategory(int subjectId, boolean isEvent, boolean isTour, ContentPeriod period, String screenName,
                                         AttractionDao dao) {
        return buildSortKey(subjectId, isEvent, isTour, period, screenName, dao);
    }

    // ------------------------------------------------------------------ dates chosen for a place

    /** Puts the place (e.g. the accommodation) in the trip on the days chosen, from the first to the last. */
    public static void updatePoiDates(AbstractMtripActivity activity, int poiId, int startDay, int endDay) {
        activity.getGuideDao().addToDayRange(poiId, startDay, endDay);
    }

    public static void showDatePicker(AbstractMtripActivity activity, int poiId, int startDay, int endDay) {
        updatePoiDates(activity, poiId, startDay, endDay);
    }

    // ------------------------------------------------------------------ map state kept in the preferences

    private static String stateKey(Class<?> screen, String key) {
        return "KY_MAP_STATE_" + screen.getName() + "_" + key;
    }

    /** Keeps the zoom and the centre of the area the map shows, for the screen and key. */
    public static void bindMap(AbstractMarkerMapView mapView, Class<?> screen, String key, AppPreferences settings) {
        if (mapView == null || settings == null) {
            return;
        }
        String k = stateKey(screen, key);
        settings.setIntPref(k + "_zoom", mapView.t().b());
        GeoBounds area = mapView.getCurrentPoint();
        a_2 center = area == null ? null : area.getCenter();
        if (center != null) {
            settings.setFloatPref(k + "_lat", (float) center.getLatitude());
            settings.setFloatPref(k + "_lon", (float) center.getLongitude());
        }
    }

    /** Shows again the zoom and centre kept by {@link #bindMap} (nothing when none were kept). */
    public static void restoreState(Object mapView, Class<?> screen, String key, AppPreferences settings) {
        if (!(mapView instanceof AbstractMarkerMapView) || settings == null) {
            return;
        }
        AbstractMarkerMapView map = (AbstractMarkerMapView) mapView;
        String k = stateKey(screen, key);
        int zoom = settings.getIntPref(k + "_zoom", -1);
        float lat = settings.getFloatPref(k + "_lat", -500f);
        float lon = settings.getFloatPref(k + "_lon", -500f);
        if (zoom > 0) {
            map.t().a((byte) zoom);
        }
        if (GeoUtils.isValidCoordinate(lat, lon)) {
            map.t().a(lat, lon);
        }
    }

    // ------------------------------------------------------------------ keyboard and views

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The note field: body font, cursor in it and keyboard up. */
    public static void setupEditText(EditText editText) {
        editText.setTypeface(FontUtils.openSansRegular(editText.getContext()));
        editText.setSelection(editText.getText().length());
        showKeyboard(editText);
    }

    /** The height the view wants, measured without constraint. */
    public static int measureHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Fades the view out, then hides it. */
    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(FADE_MS);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }

    private static void fadeIn(View view) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(FADE_MS);
        view.startAnimation(fade);
    }

    public static void setImageBitmapFade(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        fadeIn(view);
    }

    public static void setImageDrawableFade(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        fadeIn(view);
    }

    public static void setBackground(View view, BitmapDrawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Shows or hides the button that loads the user's favourites from the account. */
    public static void setLoaderVisibility(Activity activity, int visibility) {
        View button = activity.findViewById(R.id.loadFavoriteBtn);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    /** Sets the visibility of the screen's title description until its article is loaded. */
    public static void setupLayout(Activity activity, int visibility) {
        View description = activity.findViewById(R.id.titleDescription);
        if (description != null) {
            description.setVisibility(visibility);
        }
    }

    /** Label of the button that opens the settings, in the "no connection" dialogs. */
    public static String getSettingsLabel(Context context) {
        return context.getString(R.string.Settings);
    }

    public static String getDialogStyle(Activity activity) {
        return getSettingsLabel(activity);
    }

    public static String getDialogTarget(Activity activity) {
        return getSettingsLabel(activity);
    }

    /**
     * Checks the coupon code entered in the store (CouponCodeDialog) for the guide being bought with the
     * coupon server (InAppManager.validateCoupon, which keeps a valid code), then tells the user the answer.
     */
    public static void showPurchaseOptions(final AbstractMtripActivity activity, final String couponCode, final AbstractMtripActivity host) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                SessionUtils.ensureSession(context);
                return InAppManager.getInstance(context, context.getString(R.string.app_name))
                        .validateCoupon(couponCode, SessionUtils.getPendingPurchase(context), SessionUtils.getGuideSku());
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (!host.isFinishing()) {
                    GuideUtils.showLongToast(host, host.getString(result != null && result == 200 ? R.string.Your_coupon_code_has_been_accepted
                            : result != null && result == 801 ? R.string.This_coupon_code_is_not_valid : R.string.An_error_has_occured__please_try_later));
                }
            }
        }.execute();
    }
}
