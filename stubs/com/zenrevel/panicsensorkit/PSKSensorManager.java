// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: registers the
// enabled sensors and GPS with Android, hands every reading to PSKDeviceAttitude, and unregisters them.
package com.zenrevel.panicsensorkit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class PSKSensorManager implements SensorEventListener, LocationListener {

    private static final PSKSensorManager _sharedSensorManager = new PSKSensorManager();

    public static PSKSensorManager getSharedSensorManager() {
        return _sharedSensorManager;
    }

    private boolean _updateRotationVector = true;
    private boolean _updateLocation = true;
    private boolean _updateGravity = true;
    /** The Android sensor delay, e.g. SensorManager.SENSOR_DELAY_NORMAL (3). */
    private int _updateFrequency = SensorManager.SENSOR_DELAY_NORMAL;

    public void setShouldUpdateAllSensors(boolean update) {
        _updateRotationVector = update;
        _updateLocation = update;
        _updateGravity = update;
    }

    public void setShouldUpdateRotationVector(boolean update) {
        _updateRotationVector = update;
    }

    public void setShouldUpdateLocation(boolean update) {
        _updateLocation = update;
    }

    public void setShouldUpdateGravity(boolean update) {
        _updateGravity = update;
    }

    public void setUpdateFrequencies(int sensorDelay) {
        _updateFrequency = sensorDelay;
    }

    /**
     * Registers with the application's services; a sensor the device lacks is not registered.
     */
    void startUpdating() {
        Context ctx = PSKApplication.getAppContext();
        SensorManager sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (_updateRotationVector) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), _updateFrequency);
        }
        if (_updateGravity) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), _updateFrequency);
        }
        if (_updateLocation) {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    void stopUpdating() {
        Context ctx = PSKApplication.getAppContext();
        ((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            PSKDeviceAttitude.sharedDeviceAttitude().updateRotationVector(event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            PSKDeviceAttitude.sharedDeviceAttitude().updateGravity(event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        PSKDeviceAttitude.sharedDeviceAttitude().updateLocation(location);
    }
}
