package com.velbevik.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.depaso.euskadiguide.R;
import com.velbevik.ar.views.CameraSurfaceView;
import com.velbevik.ar.views.Marker;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LastLocationCache;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.List;

/**
 * An augmented world: the camera's preview behind the markers of the places of {@link WorldData}. Each
 * marker is placed across the screen by its bearing from the device's position compared with the
 * direction the device faces (its azimuth, from the accelerometer and the magnetic field), and up the
 * screen by its distance within the radius of the radius bar (in kilometres). Touching a marker shows its
 * place ({@link #showPoi}).
 * <p>
 * Subclasses load the markers; they hear when the screen is resumed or the radius changes
 * ({@link #onArResume}), when the data must be refreshed ({@link #onDataRefresh}), of new positions
 * ({@link #onLocationChanged}) and of the sensors' accuracy ({@link #onAccuracyChanged}).
 */
public abstract class AugmentedActivity extends AbstractMtripActivity implements SensorEventListener, LocationListener {

    /** The largest radius of the radius bar, in kilometres. */
    private static final int MAX_RADIUS = 20;

    /** The angle the screen's width covers, in degrees. */
    private static final float FIELD_OF_VIEW = 60f;

    /** The radius of the places shown, in kilometres. */
    public SeekBar radiusBar;

    public Location currentLocation;

    /** The sensors cannot tell the direction the device faces. */
    protected boolean calibrationNeeded;

    /** The guide's database, which the markers are read from. */
    public AttractionDao dbHelper;

    private SensorManager sensorManager;
    private LocationManager locationManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    /** The direction the device faces, in degrees from the north. */
    float azimuth;

    MarkerView markerView;

    @Override
    protected void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        setContentView(R.layout.augmented_reality_activity);
        dbHelper = getGuideDao();
        currentLocation = LastLocationCache.getInstance().getLastLocation();

        ((ViewGroup) findViewById(R.id.arCameraFL)).addView(new CameraSurfaceView(this));
        markerView = new MarkerView(this);
        ((ViewGroup) findViewById(R.id.arMarkersFL)).addView(markerView);

        radiusBar = (SeekBar) findViewById(R.id.arRadiusSB);
        radiusBar.setMax(MAX_RADIUS);
        radiusBar.setProgress(Math.max(1, appSettings.getIntPref("com.velbevik.pref.key.ar.distance", 2)));
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (progress < 1) {
                    seekBar.setProgress(1);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                onDataRefresh();
                onArResume();
            }
        });

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            calibrationNeeded = accelerometer == null || magneticField == null;
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            if (magneticField != null) {
                sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
            }
        }
        if (locationManager != null && requestLocationPermission(true, 51) == 1147) {
            try {
                for (final String provider : locationManager.getProviders(true)) {
                    locationManager.requestLocationUpdates(provider, 5000L, 10f, this);
                }
            } catch (SecurityException e) {
                AppUtils.logException(e, false);
            }
        }
        onArResume();
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WorldData.clear();
        markerView = null;
        radiusBar = null;
        sensorManager = null;
        locationManager = null;
        dbHelper = null;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (hasGravity && hasGeomagnetic) {
            final float[] rotation = new float[9];
            calibrationNeeded = !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
            if (!calibrationNeeded) {
                final float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                azimuth = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
                if (markerView != null) {
                    markerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        currentLocation = location;
        for (final Marker marker : WorldData.getMarkers()) {
            marker.updateDistance(location);
        }
        if (markerView != null) {
            markerView.invalidate();
        }
    }

    /** The screen is shown again, or the radius changed. */
    protected void onArResume() {
    }

    /** The places shown must be loaded again. */
    protected void onDataRefresh() {
    }

    /** The place of the marker was touched. */
    protected abstract void showPoi(Marker marker);

    /** @return whether the guide is the free version, which shows fewer places */
    protected final boolean isFreeVersion() {
        return SessionUtils.isFreeVersion(getApplicationContext());
    }

    /**
     * The view of the markers: each marker is drawn where its bearing and distance put it; a touch shows
     * the place of the nearest marker.
     */
    final class MarkerView extends View {

        MarkerView(final Context context) {
            super(context);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            final int width = getWidth();
            final int height = getHeight();
            final double radius = radiusBar != null ? Math.max(1, radiusBar.getProgress()) : MAX_RADIUS;
            final int selectedPoi = WorldData.getSelectedPoi();
            final List<Marker> markers = WorldData.getMarkers();
            for (final Marker marker : markers) {
                float angle = marker.getBearing() - azimuth;
                while (angle > 180f) {
                    angle -= 360f;
                }
                while (angle < -180f) {
                    angle += 360f;
                }
                if (Math.abs(angle) > FIELD_OF_VIEW / 2f || marker.getDistance() < 0) {
                    marker.hide();
                    continue;
                }
                final float x = width / 2f + angle / (FIELD_OF_VIEW / 2f) * width / 2f;
                final float nearness = (float) Math.max(0, 1 - marker.getDistance() / radius);
                final float y = height * (0.25f + 0.5f * nearness);
                marker.drawAt(canvas, x, y, marker.poi != null && marker.poi.poiId == selectedPoi);
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            Marker nearest = null;
            float nearestDistance = -1;
            for (final Marker marker : WorldData.getMarkers()) {
                final float distance = marker.distanceSquaredTo(event.getX(), event.getY());
                if (distance >= 0 && (nearest == null || distance < nearestDistance)) {
                    nearest = marker;
                    nearestDistance = distance;
                }
            }
            if (nearest != null) {
                showPoi(nearest);
                invalidate();
            }
            return true;
        }
    }
}
