/*
 * Sets up the application: after the sensor kit's own setup, it initializes the shared
 * PARController with the application context and the string from apiKey.
 */
package com.zenrevel.panicarkit.lib;

import com.zenrevel.panicsensorkit.PSKApplication;

public class PARApplication extends PSKApplication{

    @Override
    public void onCreate() {
        super.onCreate();

        // configure panic ar controller
        PARController.getInstance().init(PSKApplication.getAppContext(), apiKey());

    }

    public String apiKey() {
        return "not yet required";
    }
}
