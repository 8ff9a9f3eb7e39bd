/*
 * Checks PARController's POI registry. Removing a POI detaches its drawn label from the AR
 * container, adding appends in order without merging duplicates, and clearing empties the
 * registry.
 */
package com.zenrevel.panicarkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.zenrevel.panicarkit.example.ExampleActivity;
import com.zenrevel.panicarkit.example.RunExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PARControllerTest {

    @Before
    public void clear() {
        PARController.getInstance().clearObjects();
    }

    @Test
    public void registryAddsRemovesAndDetachesDrawnLabels() {
        ExampleActivity activity = RunExample.startExample().get();
        // Heading 0 brings the cathedral into view, so its label is attached to the container
        // before it is removed.
        RunExample.hold(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PARController controller = PARController.getInstance();
        PARPoi cathedral = PARController.getPois().get(0);
        assertSame(activity.getARContainer(), cathedral.getView().getParent());

        controller.removeObject(cathedral);
        assertNull(cathedral.getView().getParent());
        // The three example POIs, less the cathedral, leave 2.
        assertEquals(2, controller.numberOfObjects());

        PARPoiLabel first = new PARPoiLabel(new Location("Poi"), "First"), second = new PARPoiLabel(new Location("Poi"), "Second");
        controller.addObjects(new ArrayList<PARPoi>(Arrays.asList(first, second)));
        controller.addObject(first);
        // The two added as a list make 4, and adding first again makes 5: the same POI is appended
        // a second time, at index 4.
        assertEquals(5, controller.numberOfObjects());
        assertSame(first, PARController.getPois().get(4));

        controller.clearObjects();
        assertEquals(0, controller.numberOfObjects());
    }
}
