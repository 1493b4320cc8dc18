package com.renroza.liquidglass.widgets.helper;

import android.content.Context;

import unnamed.LocationStore;
import unnamed.LocationStoreProvider;
import unnamed.NetworkRequest;

public class VolleySingleton {
    private static VolleySingleton instance;
    private LocationStore requestQueue;
    private static Context context;

    private VolleySingleton(Context context) {
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * One instance per process. The context passed on later calls is ignored, and the first
     * caller's context is kept in a static field.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public LocationStore getRequestQueue() {
        if (requestQueue == null) {
            // Created lazily from the application context.
            requestQueue = LocationStoreProvider.create(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(NetworkRequest req) {
        getRequestQueue().add(req);
    }
}
