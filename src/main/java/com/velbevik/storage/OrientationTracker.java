/*
 * Turns accelerometer and magnetometer readings into a compass bearing, corrects it for magnetic
 * declination and screen rotation, and passes it to a ProgressListener at most about every 250 ms.
 * start registers this object for both sensors and stop unregisters it. A location must be set
 * through setLocation before any reading is processed, because that call also builds the
 * geomagnetic field used for declination. The last bearing is kept so getRelativeBearing can
 * compare it with the direction from the current location to a target.
 */
package com.velbevik.storage;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;

public final class OrientationTracker implements SensorEventListener {

    private SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Static, so it is shared by every instance; it only holds the array last returned by lowPass.
     */
    private static float[] filteredValues = new float[3];

    private Location location;
    private GeomagneticField geomagneticField;

    long lastUpdate = System.currentTimeMillis();

    /**
     * Weight given to each new sample, e.g. a stored 0 and a new 9 become 9 * 0.111 = 0.999.
     */
    private float filterFactor = 0.111F;

    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    /**
     * Bearing in degrees from the last report, used by the two-argument getRelativeBearing; 0
     * until the first report.
     */
    private float lastBearing = 0;

    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] orientation = new float[3];

    /**
     * Set once both sensors have delivered smoothed values and never cleared afterwards.
     */
    private boolean hasSensorData = false;

    private boolean sensorsAvailable;

    private int screenRotation;

    private ProgressListener callback;

    public OrientationTracker(ProgressListener callback, int screenRotation, Context context) {
        this.sensorsAvailable = AppUtils.hasSensors(context);
        this.screenRotation = screenRotation;
        this.callback = callback;

        if (this.sensorsAvailable) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        try {
            if (!sensorsAvailable) {
                return;
            }

            // location is non-null only after setLocation has also built geomagneticField, which
            // is dereferenced below.
            if (location == null || callback.isCancelled()) {
                return;
            }

            switch (event.sensor.getType()) {

                case Sensor.TYPE_MAGNETIC_FIELD:
                    filteredValues = lowPass(event.values, geomagnetic);
                    System.arraycopy(filteredValues, 0, this.geomagnetic, 0, 3);

                    // A zero gravity[2] means no accelerometer data has arrived yet, so no
                    // rotation matrix can be built.
                    if (this.gravity[2] != 0) {
                        hasSensorData = true;
                    }
                    break;

                case Sensor.TYPE_ACCELEROMETER:
                    filteredValues = lowPass(event.values, gravity);
                    System.arraycopy(filteredValues, 0, this.gravity, 0, 3);

                    if (this.geomagnetic[0] != 0) {
                        hasSensorData = true;
                    }
                    break;

                default:
                    break;
            }

            if(hasSensorData) {
                // When no matrix can be built from these readings, the event is dropped.
                if(!SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix , gravity, geomagnetic)) {
                    return;
                }
                SensorManager.getOrientation(rotationMatrix, orientation);
                
                if ((System.currentTimeMillis() - lastUpdate) > 250 && hasSensorData && sensorsAvailable && !callback.isCancelled()) {
                    lastUpdate = System.currentTimeMillis();

                    // Converts radians to degrees, e.g. an azimuth of PI/2 gives 90.
                    float azimuth = ((orientation[0] * 360) / (float) (2.0f * Math.PI));

                    // Adds the declination for the current location, e.g. an azimuth of 90 and a
                    // declination of 5 give 95; rotation 1 would then give 185.
                    float bearing = azimuth + geomagneticField.getDeclination();
                    switch (screenRotation) {
                        case 1:
                            bearing += 90;
                            break;
                        case 3:
                            bearing -= 90;
                            break;
                        default:
                            break;
                    }

                    this.lastBearing = bearing;
                    callback.onProgress(bearing);
                }
            }
        } catch(Exception e) {
            // Any failure drops the current event, and the tracker keeps running.
            AppUtils.logException(e, false);
        }
    }

    /**
     * Filters data - low pass filter.
     */
    private float[] lowPass(float[] in, float[] out) {
        // Updates out in place, so out must be at least as long as in.
        for (int i = 0; i < in.length; i++) {
            out[i] = (float) (in[i] * filterFactor + out[i] * (1.0 - filterFactor));
        }
        return out;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        sensor.getType();
    }

    /**
     * Uses the bearing from the last report.
     */
    public final float getRelativeBearing(double latitude, double longitude) {
        return getRelativeBearing(latitude, longitude, this.lastBearing);
    }

    /**
     * Subtracts the direction from the current location to the target from bearing, e.g. 95 - 45 =
     * 50; returns 0 without a location or with invalid coordinates.
     */
    public final float getRelativeBearing(double latitude, double longitude, float bearing) {
        float relativeBearing = 0;

        // Calculate relative bearing
        if (location != null && GeoUtils.isValidCoordinate(latitude, longitude)) {
            Location to = new Location("gps");
            to.setLatitude(latitude);
            to.setLongitude(longitude);

            float heading = location.bearingTo(to);
            relativeBearing = bearing - heading;
        }

        return relativeBearing;
    }

    public final void start() {
        // sensorManager stays null when the constructor found no sensors, so start and stop then
        // do nothing.
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
        }
    }

    public final void setLocation(Location l) {
        // The geomagnetic field is rebuilt, using the current time, only when the new location
        // differs from the stored one.
        if (!GeoUtils.isSameLocation(this.location, l)) {
            this.location = l;

            if (this.location != null) {
                geomagneticField = new GeomagneticField((float) l.getLatitude(),
                        (float) l.getLongitude(), (float) l.getAltitude(),
                        System.currentTimeMillis());
            }
        }
    }
}
