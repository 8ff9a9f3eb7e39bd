/*
 * Checks the camera lifecycle driven by the camera view's surface callbacks: opening, display
 * orientation, choice of preview size and release. It also checks what happens when the camera
 * can't be opened.
 */
package com.zenrevel.panicarkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.zenrevel.panicarkit.example.ExampleActivity;
import com.zenrevel.panicarkit.example.RunExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PARCameraViewTest {

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // With this shadow every Camera.open in the test throws, as when another app holds the
            // camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void clear() {
        PARController.getInstance().clearObjects();
    }

    @Test
    public void surfaceOpensConfiguresAndReleasesTheCamera() {
        PARCameraView cameraView = RunExample.startExample().get().get_cameraView();
        Camera setup = Camera.open();
        // The extra preview size goes on a separately opened camera, and the open in the surface
        // callback must see it for the size assertions below to hold.
        shadowOf(setup.getParameters()).addSupportedPreviewSize(1280, 720);
        setup.release();

        RunExample.surfaceCreatedAndChanged(cameraView);
        Camera camera = cameraView.getCamera();
        // 90 degrees matches the portrait screen.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());
        // 1280x720 is nearest the 1752x1080 view's aspect ratio
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        // The view's ratio, 1752 / 1080 ≈ 1.62, is nearest to 1280 / 720 ≈ 1.78 among the
        // supported sizes.
        assertEquals(720, camera.getParameters().getPreviewSize().height);
        assertEquals(800, camera.getParameters().getPictureSize().width);

        RunExample.surfaceDestroyed(cameraView);
        assertNull(cameraView.getCamera());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void failureToOpenFinishesTheActivity() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        RunExample.surfaceCreatedAndChanged(activity.get_cameraView());
        // A failed open leaves no camera and finishes the activity, and nothing is thrown out of
        // the callback.
        assertNull(activity.get_cameraView().getCamera());
        assertTrue(activity.isFinishing());
    }
}
