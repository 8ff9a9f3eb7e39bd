// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: properties read
// from the device's hardware.
package com.zenrevel.panicsensorkit;

import android.hardware.Camera;

public class PSKDeviceProperties {

    private static final PSKDeviceProperties _sharedDeviceProperties = new PSKDeviceProperties();

    public static PSKDeviceProperties sharedDeviceProperties() {
        return _sharedDeviceProperties;
    }

    /**
     * {horizontal, vertical} view angle of the back camera, in radians.
     */
    public float[] getBackFacingCameraFieldOfView() {
        Camera camera = Camera.open();
        try {
            Camera.Parameters params = camera.getParameters();
            return new float[]{(float) Math.toRadians(params.getHorizontalViewAngle()), (float) Math.toRadians(params.getVerticalViewAngle())};
        } finally {
            camera.release();
        }
    }
}
