/*
 * Builds the example AR screen in code and gives the base activity three labelled points. onCreate
 * stacks a full-size camera preview, a full-size container for the labels over it, and two text
 * views on top. It hands each view to the base class through its setters, then creates the POIs in
 * TITLES order with their backgrounds and icons.
 */
package com.zenrevel.panicarkit.example;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevel.panicarkit.lib.PARARActivity;
import com.zenrevel.panicarkit.lib.PARCameraView;
import com.zenrevel.panicarkit.lib.PARPoiLabel;

/**
 * The example app: a camera preview with three labels around the location PARARActivity simulates
 * (49.01454, 12.10086): north, about 1.5 km east, and south.
 */
public class ExampleActivity extends PARARActivity {

    /** In the order the POIs are created, so the controller's list matches it. */
    public static final String[] TITLES = {"Cathedral", "Old Bridge", "Station"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shorthands for the two size constants that every addView below uses.
        int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout root = new RelativeLayout(this);
        PARCameraView cameraView = new PARCameraView(this);
        RelativeLayout arContainer = new RelativeLayout(this);
        TextView headingText = new TextView(this);
        TextView rotationText = new TextView(this);
        RelativeLayout.LayoutParams rotationParams = new RelativeLayout.LayoutParams(wrap, wrap);
        // Pins the rotation text to the top right, leaving the top left to the heading text.
        rotationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Children added later draw over earlier ones, so labels in arContainer show over the
        // camera preview, and the two texts show over both.
        root.addView(cameraView, match, match);
        root.addView(arContainer, match, match);
        root.addView(headingText, wrap, wrap);
        root.addView(rotationText, rotationParams);
        setContentView(root);

        set_cameraView(cameraView);
        set_arContainer(arContainer);
        set_headingText(headingText);
        set_rotationText(rotationText);

        PARPoiLabel cathedral = createPoi(TITLES[0], 49.0185f, 12.100856f);
        cathedral.backgroundImageResource = android.R.drawable.editbox_background;
        cathedral.iconImageViewResource = android.R.drawable.ic_dialog_map;

        // The styles are set after the cathedral is created and before the bridge and station, the
        // two labels that have a description.
        set_PoiTitleStyle(Typeface.BOLD_ITALIC);
        set_PoiDescriptionStyle(Typeface.ITALIC);
        PARPoiLabel bridge = createPoi(TITLES[1], "Stone bridge over the river", 49.014542f, 12.1218f);
        bridge.backgroundImageResource = android.R.drawable.editbox_background;
        bridge.iconImageViewResource = android.R.drawable.ic_menu_compass;
        PARPoiLabel station = createPoi(TITLES[2], "Trains every 10 minutes", 49.0069f, 12.100856f);
        station.backgroundImageResource = android.R.drawable.editbox_background;
        station.iconImageViewResource = android.R.drawable.star_big_on;
    }
}
