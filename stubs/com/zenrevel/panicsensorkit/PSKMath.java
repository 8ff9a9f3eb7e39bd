// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: projection,
// WGS84 geodesy and small angle helpers.
package com.zenrevel.panicsensorkit;

import android.graphics.PointF;

public class PSKMath {

    public static final float[] identityMatrix4x4 = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E2 = 6.69437999014e-3;

    /**
     * Column-major perspective for a vertical field of view and aspect width / height. Clip w is the
     * distance ahead of the camera (eye -z); clip z is 0 on the near plane and -far on the far plane,
     * so it is negative for every point in front.
     */
    public static float[] PSKMatrixCreateProjection(double fovRadians, float aspect, float near, float far) {
        float f = (float) (1.0 / Math.tan(fovRadians / 2.0));
        float[] m = new float[16];
        m[0] = f / aspect;
        m[5] = f;
        m[10] = far / (far - near);
        m[11] = -1.0f;
        m[14] = far * near / (far - near);
        return m;
    }

    public static PSKVector3 PSKConvertLatLonToEcef(double lat, double lon, double alt) {
        double phi = Math.toRadians(lat), lambda = Math.toRadians(lon);
        double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * Math.sin(phi) * Math.sin(phi));
        return new PSKVector3((float) ((n + alt) * Math.cos(phi) * Math.cos(lambda)),
                (float) ((n + alt) * Math.cos(phi) * Math.sin(lambda)),
                (float) ((n * (1 - WGS84_E2) + alt) * Math.sin(phi)));
    }

    /**
     * East, north, up of ecefTo - ecefFrom in the local frame at lat / lon.
     */
    public static PSKVector3Double PSKEcefToEnu(double lat, double lon, PSKVector3 ecefFrom, PSKVector3 ecefTo) {
        double phi = Math.toRadians(lat), lambda = Math.toRadians(lon);
        double dx = (double) ecefTo.x - ecefFrom.x, dy = (double) ecefTo.y - ecefFrom.y, dz = (double) ecefTo.z - ecefFrom.z;
        double sinPhi = Math.sin(phi), cosPhi = Math.cos(phi), sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
        return new PSKVector3Double(-sinLambda * dx + cosLambda * dy,
                -sinPhi * cosLambda * dx - sinPhi * sinLambda * dy + cosPhi * dz,
                cosPhi * cosLambda * dx + cosPhi * sinLambda * dy + sinPhi * dz);
    }

    public static float PSKVector4Angle(float[] v) {
        return (float) Math.toDegrees(Math.atan2(v[1], v[0]));
    }

    public static float linsin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float lincos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static PointF RotatedPointAboutOrigin(float x, float y, float sin, float cos) {
        return new PointF(x * cos - y * sin, x * sin + y * cos);
    }
}
