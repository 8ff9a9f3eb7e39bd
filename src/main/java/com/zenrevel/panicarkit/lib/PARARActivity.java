/*
 * Runs an augmented-reality screen. It sets up the shared sensor manager and device attitude, then
 * drives a handler loop. Every 50 ms the loop reads the camera view size and builds a perspective
 * matrix once that size is known. It also sizes the label container, counter-rotates it against
 * device roll, and asks every registered point of interest to position its label. The camera view,
 * label container and two text views come in through setters and must be set before the loop's
 * first tick, 100 ms after onCreate, because the loop uses them without null checks.
 */
package com.zenrevel.panicarkit.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevel.panicsensorkit.PSKDeviceAttitude;
import com.zenrevel.panicsensorkit.PSKDeviceProperties;
import com.zenrevel.panicsensorkit.PSKMath;
import com.zenrevel.panicsensorkit.PSKSensorManager;

public class PARARActivity extends Activity {
    //Render Loop
    private String TAG = "CAMERA_ACTIVITY";

    /**
     * Shared attitude instance; each tick reads roll, heading and the rotation-vector attitude
     * matrix from it.
     */
    private PSKDeviceAttitude _deviceAttitude;

    /**
     * Replaced in onCreate; a Handler built with no arguments posts to the looper of the thread
     * that creates it, here the one running onCreate, so the loop may update views directly.
     */
    private Handler _renderLoopHandler = new Handler();
    private Runnable _updateTimeTask;
    /**
     * Zero until the loop is first scheduled; onCreate uses it as a guard so the loop is set up at
     * most once per instance.
     */
    private long _renderLoopStartTime = 0;

    //Projection
    private final float RENDER_PLANE_NEAR = 0.25f;
    private final float RENDER_PLANE_FAR = 10000f;
    /**
     * Projection alone, null until setupProjectionMatrix runs; drawLabels combines it with the
     * attitude matrix each tick.
     */
    private float[] _perspectiveMatrix;
    /**
     * Returns the live array that drawLabels overwrites every tick, so a caller holding it sees
     * the latest projection-times-attitude product.
     */
    public float[] getPerspectiveCameraMatrix() {
        return _perspectiveCameraMatrix;
    }
    private float[] _perspectiveCameraMatrix = new float[16];
    /**
     * Switches the loop from sizing work to drawing labels; it is set once and never cleared here.
     */
    private boolean _hasProjectionMatrix = false;

    /**
     * -1 means the margin has not been computed yet; the loop computes it once the camera view has a
     * size.
     */
    private int _screenMargin = -1;
    /**
     * PARPoi.drawInView adds this to label offsets so positions land correctly inside the enlarged
     * square container.
     */
    public int getScreenMargin() {
        return _screenMargin;
    }

    /**
     * Starts at (0,0); the loop replaces it with the camera view's size, and a zero width is how
     * the loop knows layout has not happened yet.
     */
    private Point _screenSize = new Point(0, 0);
    public Point getScreenSize() {
        return _screenSize;
    }

    //Views
    private PARCameraView _cameraView;
    private RelativeLayout _arContainer;
    public RelativeLayout getARContainer() {
        return _arContainer;
    }
    private TextView _headingText;
    private TextView _rotationText;

    private int poiTitleStyle;
    private int poiDescriptionStyle;

    /**
     * Turns off all sensor updates, enables only rotation vector, location and gravity, and sets
     * the update frequency before startUpdating is called, then schedules the render loop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _deviceAttitude = PSKDeviceAttitude.sharedDeviceAttitude();


        Log.wtf(TAG, "Screensize: " + ((_screenSize.x>_screenSize.y)?_screenSize.x : _screenSize.y));
        Log.wtf(TAG, _headingText+"");
        Log.wtf(TAG, _rotationText+"");


        Log.wtf(TAG, "Starting DeviceAttitude");
        Log.wtf(TAG, "Started DeviceAttitude");

        PSKSensorManager.getSharedSensorManager().setShouldUpdateAllSensors(false);
        PSKSensorManager.getSharedSensorManager().setShouldUpdateRotationVector(true);
        PSKSensorManager.getSharedSensorManager().setShouldUpdateLocation(true);
        PSKSensorManager.getSharedSensorManager().setShouldUpdateGravity(true);
        PSKSensorManager.getSharedSensorManager().setUpdateFrequencies(3);

        PSKDeviceAttitude.sharedDeviceAttitude().startUpdating();

        _deviceAttitude.setSimulatedLocation(49.01454162597656, 12.100855827331543);


        //Setup and start rendering loop
        if (_renderLoopStartTime == 0) {
            _renderLoopHandler = new Handler();
            // Each tick does one of two things: if a width is known but no projection exists it
            // builds the projection, otherwise it refreshes the screen size and, once only, the
            // container margin; text and container rotation are updated on every tick.
            _updateTimeTask = new Runnable() {
                public void run() {

                    // On the first tick the width is still 0, so the else branch reads the view
                    // size, and if that is already nonzero the margin is computed there too; the
                    // next tick builds the projection, and drawing starts on that same tick
                    // because _hasProjectionMatrix is checked again below.
                    if (!_hasProjectionMatrix && _screenSize.x != 0) {
                        //Setup the perspective projection matrix.
                        setupProjectionMatrix();
                    } else {
                        _screenSize = _cameraView.getViewSize();
                        if (_screenMargin == -1 && _screenSize.x != 0) {

                            ViewGroup.LayoutParams arscreenparams = _arContainer.getLayoutParams();
                            // Long side minus short side, e.g. 1080x1920 gives 1920 - 1080 = 840;
                            // never negative.
                            _screenMargin = Math.max(_screenSize.x, _screenSize.y) - Math.min(_screenSize.x, _screenSize.y);


                            // Make the container square so it can be rotated freely
                            RelativeLayout.LayoutParams arScreenbigParams = new RelativeLayout.LayoutParams(Math.max(arscreenparams.width, arscreenparams.height), Math.max(arscreenparams.width, arscreenparams.height));

                            Log.wtf(TAG, "Margin: " + _screenMargin);

                            // Portrait pulls the container past both side edges by the margin,
                            // landscape past top and bottom; PARPoi adds the same margin to label
                            // offsets along that axis.
                            if(_screenSize.x < _screenSize.y) {
                                arScreenbigParams.leftMargin = -_screenMargin;
                                arScreenbigParams.rightMargin = -_screenMargin;

                            }else{
                                arScreenbigParams.topMargin = -_screenMargin;
                                arScreenbigParams.bottomMargin = -_screenMargin;
                            }

                            _arContainer.setBackgroundColor(Color.TRANSPARENT);
                            _arContainer.setLayoutParams(arScreenbigParams);
                            _arContainer.requestLayout();
                        }
                    }
                    _rotationText.setText(_deviceAttitude.getOrientationRollFromOrientationEventListener() + "");
                    _headingText.setText(_deviceAttitude.getAttitudeHeading() + "");
                    // Rotating by the negated roll keeps labels level while the device turns; this
                    // runs on every tick, even before sizing is done.
                    _arContainer.setRotation(-_deviceAttitude.getOrientationRollFromOrientationEventListener());

                    if (_hasProjectionMatrix) {
                        drawLabels();
                    }
                    // Reschedules itself every 50 ms; only removeCallbacks in onDestroy ends the
                    // cycle.
                    _renderLoopHandler.postDelayed(this, 50);
                }
            };
            _renderLoopStartTime = System.currentTimeMillis();
            // Clears any pending copy of the task before the first post so only one loop is
            // queued.
            _renderLoopHandler.removeCallbacks(_updateTimeTask);
            _renderLoopHandler.postDelayed(_updateTimeTask, 100);
        }
    }

    /**
     * Stops the loop before attitude updates stop, so no tick runs against a stopped attitude
     * source.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        _renderLoopHandler.removeCallbacks(_updateTimeTask);
        PSKDeviceAttitude.sharedDeviceAttitude().stopUpdating();
    }




    /**
     * Float coordinates are widened to double for Location, and altitude stays at the Location
     * default of 0; the label is registered with the shared controller, which calls its
     * addedToARController hook, and later ticks draw it.
     */
    public PARPoiLabel createPoi(String title, float lat, float lon) {
        Location poiLocation = new Location("Poi");
        poiLocation.setLatitude(lat);
        poiLocation.setLongitude(lon);
        PARPoiLabel parPoiLabel = new PARPoiLabel(poiLocation, title);
        PARController.getInstance().addObject(parPoiLabel);
        return parPoiLabel;
    }


    /**
     * Like the title-only form, but it also copies the style resource ids current at creation
     * time; ids set later through the setters do not reach existing labels, and unset styles are
     * 0.
     */
    public PARPoiLabel createPoi(String title, String description, float lat, float lon) {
        Location poiLocation = new Location("Poi");
        poiLocation.setLatitude(lat);
        poiLocation.setLongitude(lon);
        PARPoiLabel parPoiLabel = new PARPoiLabel(poiLocation, title, description);
        parPoiLabel.titleStyleResource = poiTitleStyle;
        parPoiLabel.descriptionStyleResource = poiDescriptionStyle;
        PARController.getInstance().addObject(parPoiLabel);
        return parPoiLabel;
    }

    /**
     * Orders the viewport long side first so the aspect ratio is at least 1 in either orientation,
     * e.g. 1080x1920 becomes 1920/1080 ≈ 1.78; the matrix is built with a 40 degree field of view,
     * about 0.698 rad.
     */
    private void setupProjectionMatrix() {
        _screenSize = _cameraView.getViewSize();
        Point viewPort = new Point();
        if (_screenSize.x > _screenSize.y) {
            viewPort.set(_screenSize.x, _screenSize.y);
        } else {
            viewPort.set(_screenSize.y, _screenSize.x);
        }
        double fov = PSKDeviceProperties.sharedDeviceProperties().getBackFacingCameraFieldOfView()[1];


        // Fixed field of view of 40 degrees
        fov = (float) ((40.0 * Math.PI) / 180.0);

        // Near and far planes bound the projected depth range to 0.25 through 10000.
        _perspectiveMatrix = PSKMath.PSKMatrixCreateProjection(fov, (float) viewPort.x / (float) viewPort.y, RENDER_PLANE_NEAR, RENDER_PLANE_FAR);
        _hasProjectionMatrix = true;
    }

    private void drawLabels() {
        // Projection is multiplied on the left of the attitude matrix, so points are rotated into
        // device space first and then projected; each POI reads the result back through
        // getPerspectiveCameraMatrix.
        Matrix.multiplyMM(_perspectiveCameraMatrix, 0, _perspectiveMatrix, 0, _deviceAttitude.getRotationVectorAttitudeMatrix(), 0);
        // Each POI must update its world position and view rotation before drawInView, because
        // pointInView uses both.
        for (PARPoi arPoi : PARController.getInstance().getPois()) {
            arPoi.updateLocation();
            arPoi.drawInView(this);
        }
    }



    public PARCameraView get_cameraView() {
        return _cameraView;
    }

    /**
     * The loop reads this view's size on every tick, so it must be set before the first one.
     */
    public void set_cameraView(PARCameraView _cameraView) {
        this._cameraView = _cameraView;
    }

    /**
     * Stored for the described form of createPoi; it has no effect on labels already created.
     */
    public void set_PoiTitleStyle(int resourceId) {
        poiTitleStyle = resourceId;
    }

    public void set_PoiDescriptionStyle(int resourceId) {
        poiDescriptionStyle = resourceId;
    }

    public RelativeLayout get_arContainer() {
        return _arContainer;
    }

    public void set_arContainer(RelativeLayout _arContainer) {
        this._arContainer = _arContainer;
    }

    public TextView get_headingText() {
        return _headingText;
    }

    public void set_headingText(TextView _headingText) {
        this._headingText = _headingText;
    }

    public TextView get_rotationText() {
        return _rotationText;
    }

    public void set_rotationText(TextView _rotationText) {
        this._rotationText = _rotationText;
    }
}
