/*
 * Keeps one process-wide registry of points of interest plus the application context they read at
 * construction. The instance is created eagerly and its fields are static, so getPois and
 * getContext work without getInstance. init must run before any PARPoi is constructed, because the
 * POI constructor copies the context. Adding and removing objects notifies each POI through its
 * hooks.
 */
package com.zenrevel.panicarkit.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class PARController {

    private String TAG = "PARController";
    public static final boolean DEBUG = false;

    private static Context _context;
    public static Context getContext() {
        return _context;
    }

    private static PARController _sharedPARController = new PARController();
    public static PARController getInstance() {
        return _sharedPARController;
    }

    private static boolean _isReady;
    private static ArrayList<PARPoi> _pois;

    public static ArrayList<PARPoi> getPois() {
        return _pois;
    }

    public static boolean isReady() {
        return _isReady;
    }




    private PARController() {
        // The list is created once, when the class loads, because the single instance is built in
        // a static initializer.
        _pois = new ArrayList<PARPoi>();
    }

    public void init(Context ctx, String apiKey) {
        _context = ctx;
        _isReady = true;
        Log.i(TAG, "init()");
    }

    /**
     * Duplicates are allowed; a POI added twice appears twice and is drawn twice per tick.
     */
    public void addObject(PARPoi anObject) {
        _pois.add(anObject);
        anObject.addedToARController();
    }

    public void addObjects(ArrayList<PARPoi> anArray) {
        for (PARPoi arPoi : anArray) {
            this.addObject(arPoi);
        }
    }

    /**
     * Notifies before removing so the POI can detach its view, then removes only the first
     * occurrence.
     */
    public void removeObject(PARPoi anObject) {
        anObject.removedFromARController();
        _pois.remove(anObject);
    }

    public void clearObjects() {
        // iterate over a copy, removeObject modifies _pois
        for(PARPoi arPoi : new ArrayList<PARPoi>(_pois)) {
            this.removeObject(arPoi);
        }
        _pois.clear();
    }

    public int numberOfObjects() {
        return _pois.size();
    }
}
