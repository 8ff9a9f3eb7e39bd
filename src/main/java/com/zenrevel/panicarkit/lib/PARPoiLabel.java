/*
 * Builds an Android label view for a point of interest on top of PARPoi. createView stacks a bold
 * title, a description, a formatted distance and an icon over a background image inside a
 * PARLayoutManager, then stores the result in _view. It reads ctx, distanceToUser,
 * iconImageViewResource and backgroundImageResource from the parent class, so ctx must be set
 * before createView runs.
 */
package com.zenrevel.panicarkit.lib;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class PARPoiLabel extends PARPoi {

    private String TAG = "PARPoiLabel";
    private String _title;
    private String _description;
    private String _distance;
    private float _lastUpdateAtDistance;

    /**
     * Typeface style constants for the title and description. Zero means the default style: bold
     * for the title, normal for the description.
     */
    protected int titleStyleResource;
    protected int descriptionStyleResource;

    /**
     * Leaves _description null, which the description TextView shows as empty text.
     */
    public  PARPoiLabel( Location location, String title ){
        super( location );
        this._title = title;
    }
    public PARPoiLabel( Location location, String title,String description ){
        super( location );
        this._title = title;
        this._description = description;

    }



    public void createView() {

        // Without a context no views can be built, so _view keeps its previous value.
        if( this.ctx == null ) {
            Log.e(TAG, "context is NULL");
            return;
        }

        /* - text - */
        TextView poiText = new TextView(ctx);
        poiText.setText(this._title);
        poiText.setIncludeFontPadding(true);
        poiText.setLineSpacing(10, 1);
        poiText.setTextColor(Color.BLACK);


        /* - description - */
        TextView poiDescription = new TextView(ctx);
        poiDescription.setText(this._description);
        poiDescription.setIncludeFontPadding(true);
        poiDescription.setLineSpacing(10, 1);




        /* - distance - */
        TextView poiDistance = new TextView(ctx);

        // pick the unit from the raw distance, then scale to kilometres if needed
        String unit = this.distanceToUser >= 1000 ? "km" : "m";
        // The unit is chosen before scaling, and the field itself is overwritten with the scaled
        // value. For example, 1500 becomes 1.5 and renders as "1.5 km", while 999 is kept and
        // renders as "999 m".
        this.distanceToUser = this.distanceToUser >= 1000 ? this.distanceToUser / 1000d : this.distanceToUser;
        // The unit letters sit in the pattern as a literal suffix after at most two decimal
        // places, so 12345.678 m gives "12.35 km".
        DecimalFormat formatter = new DecimalFormat("###,###.## "+unit);
        poiDistance.setText(formatter.format(this.distanceToUser));



        /* - imageview - */
        ImageView poiImageView = new ImageView(ctx);

        PARLayoutManager.LayoutParams descriptionLayoutParams = new PARLayoutManager.LayoutParams(400, 250);
        descriptionLayoutParams.setMargins(20,50,0,0);

        poiDescription.setTextColor(Color.BLACK);

        // A nonzero resource is passed straight to Typeface.create as a style value.
        int descriptionStyle =  this.descriptionStyleResource != 0 ? this.descriptionStyleResource : Typeface.NORMAL;
        Typeface descriptionType = Typeface.create(Typeface.DEFAULT, descriptionStyle );
        poiDescription.setTypeface(descriptionType);

        poiDescription.setLayoutParams(descriptionLayoutParams);

        PARLayoutManager.LayoutParams titleLayoutParams = new PARLayoutManager.LayoutParams(400, 250);
        titleLayoutParams.setMargins(20,20,0,0);
        poiText.setLayoutParams(titleLayoutParams);


        /* - style : bold - */
        Typeface tp = Typeface.create(Typeface.DEFAULT_BOLD, this.titleStyleResource != 0 ? this.titleStyleResource : Typeface.BOLD );
        poiText.setTypeface(tp);


        PARLayoutManager.LayoutParams layoutParams = new PARLayoutManager.LayoutParams(400, 250);
        // Each child gets its own 400x250 params. The margins place the title at (20,20), the
        // description at (20,50) and the distance at (250,120) inside the container.
        layoutParams.setMargins(250, 120, 0, 0);
        poiDistance.setLayoutParams(layoutParams);


        PARLayoutManager.LayoutParams imageLayoutParams = new PARLayoutManager.LayoutParams(400, 250);

        poiImageView.setScaleX(0.3f);
        poiImageView.setScaleY(0.3f);
        poiImageView.setPadding(10,10,10,10);
        poiImageView.setAdjustViewBounds(false);
        poiImageView.setBaselineAlignBottom(true);
        poiImageView.setImageResource(this.iconImageViewResource);
        poiImageView.setAlpha(0.8f);
        // The icon is drawn at 30 percent scale, and the negative top margin lifts it 60 pixels
        // above its slot.
        imageLayoutParams.setMargins(150,-60,0,0);
        poiImageView.setLayoutParams(imageLayoutParams);


        PARLayoutManager labelLayoutMgr = new PARLayoutManager(ctx);
        labelLayoutMgr.setBackgroundResource(this.backgroundImageResource);
        labelLayoutMgr.addView(poiText);
        labelLayoutMgr.addView(poiDescription);
        labelLayoutMgr.addView(poiDistance);
        labelLayoutMgr.addView(poiImageView);
        // The container takes a copy of the description's size and margins through the copy
        // constructor.
        labelLayoutMgr.setLayoutParams(new PARLayoutManager.LayoutParams(descriptionLayoutParams));

        // getRootView returns the topmost view of the hierarchy, which is the manager itself while
        // it has no parent.
        this._view = labelLayoutMgr.getRootView();



    }





}
