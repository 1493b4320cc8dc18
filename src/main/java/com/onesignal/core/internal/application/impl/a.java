package com.onesignal.core.internal.application.impl;

import android.app.Activity;
import android.content.Context;

import com.onesignal.common.events.EventProducer;
import com.onesignal.core.internal.application.IActivityLifecycleHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * OneSignal's ApplicationService as the app's build of the SDK names it (obfuscated to a; the
 * served 5.1.20 library calls it ApplicationService and keeps these members private): the
 * application context it was started with is o, the activity in front p; k holds the handlers of
 * activity events (IActivityLifecycleHandler) and l those of the app's focus
 * (IApplicationLifecycleHandler).
 */
public class a implements unnamed.AppState {
    public static final a_2 w = new a_2(null);

    public Context o;
    public Activity p;
    public final EventProducer k = new EventProducer();
    public final EventProducer l = new EventProducer();

    /** Adds an activity handler; it is told at once of the activity in front, if there is one. */
    public void a(Object handler) {
        k.subscribe(handler);
        Activity current = p;
        if (current != null) {
            ((IActivityLifecycleHandler) handler).onActivityAvailable(current);
        }
    }

    /** Adds a handler of the app's focus. */
    public void b(Object handler) {
        l.subscribe(handler);
    }

    /** Whether the app is in the foreground: an activity of it is in front. */
    public boolean e() {
        return p != null;
    }

    /** The companion of the service. */
    public static final class a_2 {
        private a_2() {
        }

        public a_2(DefaultConstructorMarker marker) {
            this();
        }
    }

    /** The service once one has been started and kept; null before that. */
    public static a instance;
}
