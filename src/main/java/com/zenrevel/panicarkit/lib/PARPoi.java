/*
 * Represents one geographic point and projects it onto the AR screen. Each render tick the
 * activity calls updateLocation, which works out the point's position relative to the device from
 * ECEF coordinates and reads the device roll. It then calls drawInView, which projects that
 * position with the activity's camera matrix, decides visibility and moves the point's view by
 * setting its margins inside the activity's container. Subclasses supply the view through
 * createView.
 */
package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.opengl.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.zenrevel.panicsensorkit.PSKDeviceAttitude;
import com.zenrevel.panicsensorkit.PSKMath;
import com.zenrevel.panicsensorkit.PSKVector3;
import com.zenrevel.panicsensorkit.PSKVector3Double;

public class PARPoi {

    private String TAG = "PARPoi";

    protected Context ctx = null;
    private Location poiLocation;
    private double distanceToCamera;
    protected double distanceToUser;
    private float angleToUser;
    private float[] toUserRotationMatrix;
    private float angleToCamera;
    /**
     * Homogeneous position with w=1 once updateLocation has run; before that it is all zeros.
     */
    private float[] worldPositionVector4 = {0.0f,0.0f,0.0f, 0.0f};
    private float[] worldToScreenSpaceVector4 = {0.0f, 0.0f, 0.0f, 0.0f};

    public int backgroundImageResource;
    public int iconImageViewResource;

    private PointF relativeScreenPosition;
    /**
     * Left, top, right and bottom in relative screen units; only the horizontal range -0.25 to 1.5
     * is tested, so labels slightly off either side still count as in view.
     */
    private RectF relativeViewportBounds = new RectF(-0.25f, -0.25f, 1.5f, 1.5f);
    private double worldPositionE, worldPositionN, worldPositionU;


    private PSKVector3 ecefCoordinatesDevice, ecefCoordinatesPOI;
    private float viewSin = 0.0f;
    private float viewCos = 0.0f;
    private float viewAngle = 0.0f;

    protected View _view;
    protected PARARActivity _parentActivity;

    public View getView() {
        return _view;
    }

    private PARPoi() {

    }

    public PARPoi(Location atLocation) {
        poiLocation = atLocation;
        // The ECEF position is computed once from the location at construction, and the context
        // comes from PARController, so the controller must be initialized first or ctx stays null.
        ecefCoordinatesPOI = PSKMath.PSKConvertLatLonToEcef(poiLocation.getLatitude(), poiLocation.getLongitude(), poiLocation.getAltitude());
        ctx = PARController.getContext();
        toUserRotationMatrix = new float[16];
    }

    /**
     * Returns (0,0) until pointInView first gets past its behind-the-camera check.
     */
    public PointF getRelativeScreenPosition() {
        if (relativeScreenPosition != null) {
            return relativeScreenPosition;
        }
        return new PointF(0.0f, 0.0f);
    }

    /**
     * Caches the sine and cosine so pointInView can rotate each projected point without
     * recomputing them.
     */
    public void setViewRotation(float angle) {
        viewSin = PSKMath.linsin(angle);
        viewCos = PSKMath.lincos(angle);
        viewAngle = angle;
    }

    public void updateLocation() {
        PSKDeviceAttitude deviceAttitude = PSKDeviceAttitude.sharedDeviceAttitude();
        float rotationDegrees = deviceAttitude.getOrientationRollFromOrientationEventListener();
        // Maps roll into (-180, 180] and negates it, e.g. 270 becomes -90 and then 90, so labels
        // turn opposite to the device.
        if (rotationDegrees > 180) {
            rotationDegrees -= 360;
        }
        rotationDegrees *= -1.0f;
        setViewRotation(rotationDegrees);

        // get updated location
        ecefCoordinatesDevice = deviceAttitude.getEcefCoordinates();

        PSKVector3Double enuCoordinates = PSKMath.PSKEcefToEnu(poiLocation.getLatitude(), poiLocation.getLongitude(), ecefCoordinatesDevice, ecefCoordinatesPOI);
        //ENU -> EAST NORTH UP
        worldPositionVector4 = new float[]{(float)enuCoordinates.y, (float)-enuCoordinates.x, 0.0f, 1.0f};
        // Horizontal distance only, built from the same two components.
        distanceToCamera = Math.sqrt((enuCoordinates.y * enuCoordinates.y) + (enuCoordinates.x * enuCoordinates.x));
        angleToCamera = PSKMath.PSKVector4Angle(worldPositionVector4);

        // update distance to user
        Location userLocation = deviceAttitude.getLocation();
        // Straight-line distance in meters and bearing in degrees from the standard Location
        // methods, measured from the POI toward the user.
        distanceToUser = poiLocation.distanceTo(userLocation);
        angleToUser = poiLocation.bearingTo(userLocation);

        // update direction to user
        Matrix.rotateM(toUserRotationMatrix, 0, PSKMath.identityMatrix4x4, 0,  angleToUser, 0, 1.0f, 0);
    }

    /**
     * Projects the stored world position and rejects points whose clip-space z is at or above
     * zero. It then divides x and y by w, rotates by the cached view angle and maps from [-1, 1]
     * to [0, 1], e.g. a rotated x of -0.5 becomes 0.25; the position is saved even when it falls
     * outside the bounds.
     */
    public boolean pointInView(float[] perspectiveMatrix) {
        worldToScreenSpaceVector4 = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        Matrix.multiplyMV(worldToScreenSpaceVector4, 0, perspectiveMatrix, 0, worldPositionVector4, 0);
        // behind the camera
        if (worldToScreenSpaceVector4[2] >= 0.0f) {
            return false;
        }

        PointF p = PSKMath.RotatedPointAboutOrigin(worldToScreenSpaceVector4[0] / worldToScreenSpaceVector4[3], worldToScreenSpaceVector4[1] / worldToScreenSpaceVector4[3], viewSin, viewCos);

        relativeScreenPosition = new PointF();
        relativeScreenPosition.x = (p.x + 1) * 0.5f;
        relativeScreenPosition.y = (p.y + 1) * 0.5f;
        return relativeViewportBounds.contains(relativeScreenPosition.x, 0.5f);
    }


    public void drawInView(PARARActivity arActivity) {

        if (pointInView(arActivity.getPerspectiveCameraMatrix())) {
            // createView must set _view; the base implementation leaves it null.
            if(_view == null) {
                createView();
            }

            // Attaches the view only once, and remembers the activity so removedFromARController
            // can detach the view later.
            if(_view.getParent() == null) {
                arActivity.getARContainer().addView(_view);
                _parentActivity = arActivity;
            }

            // The cast needs margin-capable layout params, which RelativeLayout gives its
            // children.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this._view.getLayoutParams();
            PointF relativeScreenPosition = getRelativeScreenPosition();

            int marginLeft = 0;
            int marginTop = 0;
            // Portrait adds the container margin to x and landscape adds it to y, and y is flipped
            // because screen rows grow downward; e.g. 1080x1920 with margin 840 and position (0.5,
            // 0.25) gives left 540 + 840 = 1380 and top 1920 × 0.75 = 1440.
            if(arActivity.getScreenSize().x < arActivity.getScreenSize().y) {

                marginLeft = ((int)(arActivity.getScreenSize().x * relativeScreenPosition.x)) + arActivity.getScreenMargin();
                marginTop = ((int) (arActivity.getScreenSize().y * (1 - relativeScreenPosition.y)));

            }else{

                marginLeft = ((int)(arActivity.getScreenSize().x * relativeScreenPosition.x));
                marginTop = (int) (arActivity.getScreenSize().y * (1 - relativeScreenPosition.y) + arActivity.getScreenMargin());

            }
            mlp.setMargins(marginLeft, marginTop, 0, 0);
            _view.setLayoutParams(mlp);
            _view.setVisibility(View.VISIBLE);

        } else {
            // Labels out of view stay attached and are only hidden.
            if(_view != null) {
                _view.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Hook for subclasses to build _view; empty here.
     */
    public void createView() {

    }
    public void addedToARController() {

    }
    /**
     * Detaches only a view that drawInView attached; a POI never shown has nothing to remove.
     */
    public void removedFromARController() {
        if(_parentActivity != null) {
            _parentActivity.getARContainer().removeView(_view);
        }
    }
}
