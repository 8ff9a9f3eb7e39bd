/*
 * Checks PARARActivity through the example app. It covers controller setup at application start,
 * sensor and GPS registration, the 100 ms render loop, the widened and counter-rotated label
 * container, POI creation with styles, and where labels go as the simulated device turns. The
 * portrait qualifiers give a 1080x1920 screen with a 1080x1752 content area, so the container
 * margin is 1752 - 1080 = 672. The tests drive the device through the RunExample helpers and let
 * time pass by idling the main looper.
 */
package com.zenrevel.panicarkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevel.panicarkit.example.ExampleActivity;
import com.zenrevel.panicarkit.example.RunExample;
import com.zenrevel.panicsensorkit.PSKDeviceAttitude;
import com.zenrevel.panicsensorkit.PSKSensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PARARActivityTest {

    private ExampleActivity activity;

    /**
     * PARController is one shared instance, so its POIs are cleared first to keep counts and list
     * indexes from carrying over between tests.
     */
    @Before
    public void clear() {
        PARController.getInstance().clearObjects();
    }

    private void start() {
        activity = RunExample.startExample().get();
    }

    private void holdAndRun(int heading, int roll) {
        RunExample.hold(heading, roll);
        // One second covers about ten 100 ms ticks, enough for the heading, roll, margins and
        // labels to follow the new reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void applicationStartInitialisesController() {
        // No activity is built here: the application alone has made PARController ready, with
        // itself as the context.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PARApplication);
        assertTrue(PARController.isReady());
        assertSame(RuntimeEnvironment.getApplication(), PARController.getContext());
    }

    @Test
    public void activityStartRegistersSensorsSimulatesLocationAndTicksFrom100msUntilDestroyed() {
        RunExample.playDevice();
        // Only create() runs, so sensor registration, GPS registration and the location are
        // checked before start or resume.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create();
        activity = controller.get();
        SensorManager sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        PSKSensorManager listener = PSKSensorManager.getSharedSensorManager();
        assertTrue(shadowOf(sensorManager).hasListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)));
        assertTrue(shadowOf(sensorManager).hasListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)));
        LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Delta 0 demands the exact simulated coordinates right after create.
        assertEquals(49.01454162597656, PSKDeviceAttitude.sharedDeviceAttitude().getLocation().getLatitude(), 0);
        assertEquals(12.100855827331543, PSKDeviceAttitude.sharedDeviceAttitude().getLocation().getLongitude(), 0);

        RunExample.hold(40, 0);
        // At 99 ms the first tick has not run, so the heading text is still empty; one more
        // millisecond reaches 100 ms and the text becomes 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals("", activity.get_headingText().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("40", activity.get_headingText().getText().toString());

        // the camera view had no size at the first tick: the margin waits for the layout
        controller.start().resume().visible();
        // After start, resume and visible the views are laid out, so the next tick works from the
        // real 1080x1752 content size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1752 - 1080, activity.getScreenMargin());

        controller.pause().stop().destroy();
        // Destroy stops the updates: no sensor listener and no GPS request remain.
        assertFalse(shadowOf(sensorManager).hasListener(listener));
        assertTrue(shadowOf(locationManager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        activity.get_headingText().setText("");
        // A text cleared by hand stays empty through a further 100 ms, which shows that the loop
        // stopped with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", activity.get_headingText().getText().toString());
    }

    @Test
    public void renderLoopWidensContainerOnShortAxisAndCounterRotatesByRoll() {
        start();
        holdAndRun(20, 90);
        // content 1080x1752 below the action bar
        assertEquals(1752 - 1080, activity.getScreenMargin());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.getARContainer().getLayoutParams();
        // In portrait the short axis is horizontal, so the container reaches 672 px past each side
        // and is 1080 + 2 * 672 = 2424 px wide, while its top margin stays 0.
        assertEquals(-672, params.leftMargin);
        assertEquals(-672, params.rightMargin);
        assertEquals(0, params.topMargin);
        assertEquals("20", activity.get_headingText().getText().toString());
        assertEquals("90", activity.get_rotationText().getText().toString());
        // The container counter-rotates by the roll: roll 90 gives rotation -90.
        assertEquals(-90f, activity.getARContainer().getRotation(), 0f);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void renderLoopInLandscapeWidensContainerVertically() {
        start();
        holdAndRun(0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.getARContainer().getLayoutParams();
        // In landscape (1920x1080) the short axis is vertical, so the negative margins go on the
        // top and bottom instead.
        assertEquals(-activity.getScreenMargin(), params.topMargin);
        assertEquals(-activity.getScreenMargin(), params.bottomMargin);
        assertEquals(0, params.leftMargin);
        ViewGroup.MarginLayoutParams label = (ViewGroup.MarginLayoutParams) PARController.getPois().get(0).getView().getLayoutParams();
        // The container starts getScreenMargin() px above the screen, so the cathedral, straight
        // ahead at heading 0, sits at half the screen height plus that margin, within 1 px.
        assertEquals(activity.getScreenSize().y / 2 + activity.getScreenMargin(), label.topMargin, 1);
    }

    @Test
    public void createPoiRegistersLabelsWithTheirStyles() {
        start();
        // The count is taken on top of the three POIs the example has already made.
        int before = PARController.getInstance().numberOfObjects();
        PARPoiLabel plain = activity.createPoi("Plain", 49.02f, 12.1f);
        // These styles are set after the first createPoi and before the second.
        activity.set_PoiTitleStyle(Typeface.ITALIC);
        activity.set_PoiDescriptionStyle(Typeface.BOLD);
        PARPoiLabel styled = activity.createPoi("Styled", "Described", 49.02f, 12.1f);
        assertEquals(before + 2, PARController.getInstance().numberOfObjects());
        assertTrue(PARController.getPois().contains(plain) && PARController.getPois().contains(styled));

        // createView builds the label's views now, without waiting for the render loop; children 0
        // and 1 are the title and the description.
        styled.createView();
        ViewGroup label = (ViewGroup) styled.getView();
        assertEquals("Styled", ((TextView) label.getChildAt(0)).getText().toString());
        assertEquals("Described", ((TextView) label.getChildAt(1)).getText().toString());
        assertEquals(Typeface.BOLD, ((TextView) label.getChildAt(1)).getTypeface().getStyle());
    }

    @Test
    public void labelsFollowTheCameraAndHideOutOfViewOrBehind() {
        start();
        // The cathedral lies north and the station south of the simulated location; they are
        // indexes 0 and 2 of the POI list.
        PARPoi cathedral = PARController.getPois().get(0), station = PARController.getPois().get(2);
        holdAndRun(0, 0);
        View label = cathedral.getView();
        assertSame(activity.getARContainer(), label.getParent());
        assertEquals(View.VISIBLE, label.getVisibility());
        // Heading 0 looks north, straight at the cathedral, so the label lands mid-screen at
        // relative (0.5, 0.5).
        assertEquals(0.5f, cathedral.getRelativeScreenPosition().x, 0.001f);
        assertEquals(0.5f, cathedral.getRelativeScreenPosition().y, 0.001f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
        // Mid-screen x is 540 of 1080 px, plus the 672 px the container reaches left of the
        // screen; 876 is half of the 1752 px height.
        assertEquals(540 + 672, params.leftMargin, 1);
        assertEquals(876, params.topMargin, 1);
        // the description keeps its own box inside the label
        ViewGroup.MarginLayoutParams description = (ViewGroup.MarginLayoutParams) ((ViewGroup) label).getChildAt(1).getLayoutParams();
        assertEquals(20, description.leftMargin);
        assertEquals(50, description.topMargin);
        // The station is behind the camera and has never been in view, so it has no view yet.
        assertNull(station.getView());

        holdAndRun(350, 0);
        // Heading 350 puts north 10 degrees to the right, so the cathedral moves right of centre;
        // with roll 270 it still does.
        assertTrue(cathedral.getRelativeScreenPosition().x > 0.5f);
        holdAndRun(350, 270);
        assertTrue(cathedral.getRelativeScreenPosition().x > 0.5f);

        holdAndRun(300, 0);
        // At heading 300 north is 60 degrees to the right, twice the 30 degree half of the angle
        // that playDevice sets, so the label passes 1.5 and is hidden.
        assertTrue(cathedral.getRelativeScreenPosition().x > 1.5f);
        assertEquals(View.INVISIBLE, label.getVisibility());

        holdAndRun(180, 0);
        // Facing south puts the cathedral behind the camera: its label is hidden but stays in the
        // container, while the station's label now shows.
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertSame(activity.getARContainer(), label.getParent());
        assertEquals(View.VISIBLE, station.getView().getVisibility());
    }
}
