/*
 * Checks a label's distance text against the simulated location, and that no view is built when
 * the controller has no context.
 */
package com.zenrevel.panicarkit.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevel.panicsensorkit.PSKDeviceAttitude;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PARPoiLabelTest {

    private static PARPoiLabel labelAt(double lat, double lon) {
        Location location = new Location("Poi");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return new PARPoiLabel(location, "Label");
    }

    private static String distanceText(PARPoiLabel label) {
        // updateLocation runs before createView so the distance is known when the text is made;
        // child 2 is the distance text.
        label.updateLocation();
        label.createView();
        return ((TextView) ((ViewGroup) label.getView()).getChildAt(2)).getText().toString();
    }

    @Test
    public void distanceShowsMetresBelowOneKilometreAndKilometresFrom() {
        PSKDeviceAttitude.sharedDeviceAttitude().setSimulatedLocation(49.01454162597656, 12.100855827331543);
        // The station, about 850 m south, shows metres with at most two decimals; the bridge, east
        // of the location, shows 1.53 km.
        assertTrue(distanceText(labelAt(49.0069, 12.100856)).matches("8\\d\\d(\\.\\d\\d?)? m"));
        assertEquals("1.53 km", distanceText(labelAt(49.014542, 12.1218)));
    }

    @Test
    public void withoutContextNoViewIsBuilt() {
        // With a null context, createView leaves getView() null.
        PARController.getInstance().init(null, "");
        PARPoiLabel label = labelAt(49.0069, 12.100856);
        label.createView();
        assertNull(label.getView());
    }
}
