/*
 * Holds one process-wide Volley RequestQueue. getInstance creates the singleton on its first call
 * and keeps that call's context in a static field. The queue is built lazily from the application
 * context, and addToRequestQueue sends requests into this shared queue.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    /**
     * Static and set only by the constructor, so it keeps the context from the first getInstance
     * call; contexts passed on later calls are ignored.
     */
    private static Context context;

    private VolleySingleton(Context context) {
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created once; every later call returns the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request req) {
        getRequestQueue().add(req);
    }
}
