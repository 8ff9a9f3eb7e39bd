// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: the Application
// that keeps the application context for the kit and its callers.
package com.zenrevel.panicsensorkit;

import android.app.Application;
import android.content.Context;

public class PSKApplication extends Application {

    private static Context _appContext;

    public static Context getAppContext() {
        return _appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
    }
}
