// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: the device's
// attitude from the rotation vector, its roll from gravity, and its location.
package com.zenrevel.panicsensorkit;

import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.Matrix;

public class PSKDeviceAttitude {

    private static final PSKDeviceAttitude _sharedDeviceAttitude = new PSKDeviceAttitude();

    public static PSKDeviceAttitude sharedDeviceAttitude() {
        return _sharedDeviceAttitude;
    }

    /** Column-major: a world point (north, west, up) to (east, north, up). */
    private static final float[] NWU_TO_ENU = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** Row-major, from the rotation vector: device axes to (east, north, up). */
    private final float[] _rotationMatrix = PSKMath.identityMatrix4x4.clone();
    private final float[] _attitudeMatrix = PSKMath.identityMatrix4x4.clone();
    private int _roll = 0;
    private Location _lastFix;
    private Location _simulatedLocation;

    public void startUpdating() {
        PSKSensorManager.getSharedSensorManager().startUpdating();
    }

    public void stopUpdating() {
        PSKSensorManager.getSharedSensorManager().stopUpdating();
    }

    public void setSimulatedLocation(double lat, double lon) {
        _simulatedLocation = new Location("simulated");
        _simulatedLocation.setLatitude(lat);
        _simulatedLocation.setLongitude(lon);
    }

    /**
     * The simulated location once set, else the last GPS fix (null before any).
     */
    public Location getLocation() {
        return _simulatedLocation != null ? _simulatedLocation : _lastFix;
    }

    public PSKVector3 getEcefCoordinates() {
        Location location = getLocation();
        return PSKMath.PSKConvertLatLonToEcef(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Column-major: a world point (north, west, up) to the back camera's eye space, which has the
     * device's axes (x right, y up the screen, z out of the screen).
     */
    public float[] getRotationVectorAttitudeMatrix() {
        return _attitudeMatrix;
    }

    /**
     * Compass bearing in degrees (0-359) that the back camera, along the device's -z, looks along.
     */
    public int getAttitudeHeading() {
        return (Math.round((float) Math.toDegrees(Math.atan2(-_rotationMatrix[2], -_rotationMatrix[6]))) + 360) % 360;
    }

    /**
     * Turn about the screen axis as OrientationEventListener gives it: 0-359, 0 upright portrait.
     */
    public int getOrientationRollFromOrientationEventListener() {
        return _roll;
    }

    void updateRotationVector(float[] rotationVector) {
        SensorManager.getRotationMatrixFromVector(_rotationMatrix, rotationVector);
        // Read column-major, the row-major matrix is its transpose: (east, north, up) to device axes.
        Matrix.multiplyMM(_attitudeMatrix, 0, _rotationMatrix, 0, NWU_TO_ENU, 0);
    }

    /**
     * Keeps the last roll while the device lies flat, where the screen plane holds too little gravity.
     */
    void updateGravity(float[] gravity) {
        float x = -gravity[0], y = -gravity[1], z = -gravity[2];
        if (4 * (x * x + y * y) >= z * z) {
            _roll = (450 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)))) % 360;
        }
    }

    void updateLocation(Location location) {
        _lastFix = location;
    }
}
