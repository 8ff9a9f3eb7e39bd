/*
 * Runs the example app under Robolectric on a simulated device and reports what it shows.
 * playDevice adds the two sensors and the camera angles before the activity is built. hold feeds
 * one attitude, surfaceCreatedAndChanged opens the camera, and idling the main looper for a second
 * lets the render loop tick. run then prints the texts, the camera sizes and each label's state,
 * draws a screenshot and tears down in order. The library's tests reuse the static helpers.
 */
package com.zenrevel.panicarkit.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevel.panicarkit.lib.PARCameraView;
import com.zenrevel.panicarkit.lib.PARController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the example app under Robolectric and plays the device: sensors held at -Dheading and -Droll,
 * the back camera's view angles, the camera view's surface. Prints what the app shows and saves
 * target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = startExample();
        ExampleActivity activity = controller.get();
        // Heading and roll come from the heading and roll system properties and are 0 when unset;
        // for example, -Dheading=90 points the back camera east.
        hold(Integer.getInteger("heading", 0), Integer.getInteger("roll", 0));
        // This must follow setup, because the surface change reports the camera view's laid-out
        // width and height.
        surfaceCreatedAndChanged(activity.get_cameraView());
        // The render loop ticks every 100 ms, as PARARActivityTest shows, so one second gives it
        // about ten frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("heading text: " + activity.get_headingText().getText());
        System.out.println("roll text: " + activity.get_rotationText().getText());
        Camera.Parameters params = activity.get_cameraView().getCamera().getParameters();
        System.out.println("preview size: " + params.getPreviewSize().width + "x" + params.getPreviewSize().height
                + ", picture size: " + params.getPictureSize().width + "x" + params.getPictureSize().height);
        for (int i = 0; i < ExampleActivity.TITLES.length; i++) {
            View label = PARController.getPois().get(i).getView();
            // A label's view stays null until its POI first comes into view, as the station in
            // PARARActivityTest shows; child 2 of the label is its distance text.
            String state = label == null ? "never in view" : "distance " + ((TextView) ((ViewGroup) label).getChildAt(2)).getText()
                    + (label.getVisibility() == View.VISIBLE ? ", shown" : ", hidden")
                    + " at margins " + ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).leftMargin
                    + "," + ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).topMargin;
            System.out.println("POI " + ExampleActivity.TITLES[i] + ": " + state);
        }

        // Drawing the decor view captures the whole window into the bitmap; NATIVE graphics mode
        // makes Canvas drawing produce real pixels.
        View decor = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // FileOutputStream does not create folders, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.finish();
        // Destroying the surface releases the camera and leaves getCamera() null, which the last
        // line prints as true.
        surfaceDestroyed(activity.get_cameraView());
        controller.pause().stop().destroy();
        System.out.println("camera released: " + (activity.get_cameraView().getCamera() == null));
    }

    /**
     * Plays the device, then starts the example through its lifecycle.
     */
    public static ActivityController<ExampleActivity> startExample() {
        // The sensors must exist before setup runs onCreate, which registers listeners for them.
        playDevice();
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /**
     * Adds the rotation-vector and gravity sensors and gives the back camera its view angles.
     */
    public static void playDevice() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Robolectric's sensor manager starts with no sensors, so without these calls
        // getDefaultSensor would give null for both types.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        // The angles go on a camera opened and released here, for PSKDeviceProperties to read
        // through its own Camera.open: 60 degrees across and 45 up and down.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.set("horizontal-view-angle", "60");
        params.set("vertical-view-angle", "45");
        camera.setParameters(params);
        camera.release();
    }

    /**
     * Sends the rotation vector and gravity of the device held upright, its back camera looking along
     * the compass bearing heading, turned clockwise by roll about the screen axis (degrees).
     */
    public static void hold(double heading, double roll) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Worked example: heading 0 and roll 0 give the vector (k, 0, 0, k). That is a 90 degree
        // turn about east, which takes the screen's up to world up and the back camera's view to
        // north.
        double h = Math.toRadians(heading), r = Math.toRadians(roll), k = Math.sqrt(0.5);
        // Device to (east, north, up): a turn by -heading about up, 90 degrees about east, -roll about the screen axis.
        float[] rotationVector = {(float) (k * Math.cos((r - h) / 2)), (float) (k * Math.sin((r - h) / 2)),
                (float) (-k * Math.sin((h + r) / 2)), (float) (k * Math.cos((h + r) / 2))};
        // Gravity stays in the screen plane with z at 0, as for an upright device: roll 0 gives
        // (0, 9.81, 0) and roll 90 gives (-9.81, 0, 0).
        float[] gravity = {(float) (-SensorManager.GRAVITY_EARTH * Math.sin(r)), (float) (SensorManager.GRAVITY_EARTH * Math.cos(r)), 0};
        send(sensorManager, Sensor.TYPE_ROTATION_VECTOR, rotationVector);
        send(sensorManager, Sensor.TYPE_GRAVITY, gravity);
    }

    private static void send(SensorManager sensorManager, int type, float[] values) {
        // The event carries the default sensor of the type, which PSKSensorManager uses to tell
        // rotation-vector readings from gravity readings; Robolectric delivers the event at once
        // to that sensor's listeners.
        Sensor sensor = sensorManager.getDefaultSensor(type);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(PARCameraView cameraView) {
        return shadowOf(cameraView).getFakeSurfaceHolder();
    }

    public static void surfaceCreatedAndChanged(PARCameraView cameraView) {
        // The fake holder keeps the callbacks the view registered but fires none itself, so
        // surfaceCreated is called on each one by hand before the size change is emitted.
        for (SurfaceHolder.Callback callback : holder(cameraView).getCallbacks()) {
            callback.surfaceCreated(holder(cameraView));
        }
        holder(cameraView).emitSurfaceChanged(PixelFormat.RGBA_8888, cameraView.getWidth(), cameraView.getHeight());
    }

    public static void surfaceDestroyed(PARCameraView cameraView) {
        // Each callback's surfaceDestroyed releases the camera in this app, as PARCameraViewTest
        // checks.
        for (SurfaceHolder.Callback callback : holder(cameraView).getCallbacks()) {
            callback.surfaceDestroyed(holder(cameraView));
        }
    }
}
