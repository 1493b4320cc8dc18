package com.onesignal.core.internal.application.impl;

import android.content.Context;

/**
 * OneSignal's ApplicationService as the app's build of the SDK names it (obfuscated to a; the
 * served 5.1.20 library calls it ApplicationService and keeps these members private): the
 * application context it was started with is o.
 */
public class a implements unnamed.AppState {
    public Context o;

    /** The service once one has been started and kept; null before that. */
    public static a instance;
}
