package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the parts of a label; each child is placed by the margins of its LayoutParams.
 */
public class PARLayoutManager extends RelativeLayout {

    public PARLayoutManager(Context context) {
        super(context);
    }
}
