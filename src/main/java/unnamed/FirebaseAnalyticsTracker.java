/*
 * Reports received and opened notification events to an analytics library reached by reflection,
 * but only while the config model's analytics flag is on. Both event methods get the library
 * instance lazily through getAnalyticsInstance. They look up its logEvent(String, Bundle) method
 * on the static analyticsClass via ReflectionHelper, then pass a bundle with a fixed source and
 * medium plus the notification id and campaign. Each method also stamps the current time into its
 * own lazily created AtomicLong. Errors thrown while reaching or calling the library are printed
 * and swallowed, so the callers carry on.
 */
package unnamed;

import com.onesignal.core.internal.application.IApplicationService;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.onesignal.core.internal.config.ConfigModel;
import com.onesignal.core.internal.config.ConfigModelStore;
import com.onesignal.core.internal.time.ITime;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

public final class FirebaseAnalyticsTracker implements NotificationAnalyticsTracker {
    /**
     * Shared helper instance handed to getLogEventMethod, which null-checks it.
     */
    public static final ReflectionHelper HELPER = new ReflectionHelper(null);
    /**
     * Class on which getInstance(Context) and logEvent are looked up. If it is still null when an
     * event arrives, the lookup throws inside the caller's catch-all and the event is dropped.
     */
    public static Class analyticsClass;
    /**
     * Wall-clock millis of the most recent opened event, created on first use.
     */
    public AtomicLong lastOpenedTime;
    /**
     * Wall-clock millis of the most recent received event whose log call returned without error.
     */
    public AtomicLong lastReceivedTime;
    /**
     * Library instance cached after the first getInstance call that returns non-null.
     */
    public Object analyticsInstance;
    public final IApplicationService applicationProvider;
    public final ConfigModelStore configModelStore;

    /**
     * Each argument is null-checked through getClass, so a null argument fails construction with a
     * NullPointerException.
     */
    public FirebaseAnalyticsTracker(IApplicationService applicationProvider, ConfigModelStore configModelStore, ITime time) {
        applicationProvider.getClass();
        configModelStore.getClass();
        time.getClass();
        this.applicationProvider = applicationProvider;
        this.configModelStore = configModelStore;
    }

    @Override
    public final void a(String notificationId, String campaign) {
        // With the flag off, nothing is logged and lastReceivedTime stays unchanged.
        if (!this.configModelStore.getModel().getFirebaseAnalytics()) return;
        try {
            Object analyticsInstance = this.getAnalyticsInstance();
            Method logEventMethod = ReflectionHelper.getLogEventMethod(HELPER, analyticsClass);
            BaseBundle bundle = new Bundle();
            bundle.putString("source", "OneSignal");
            bundle.putString("medium", "notification");
            bundle.putString("notification_id", notificationId);
            bundle.putString("campaign", campaign);
            logEventMethod.getClass();
            logEventMethod.invoke(analyticsInstance, "os_notification_received", bundle);
            // The received timestamp is set only after invoke returns, so a failed log call leaves
            // the previous time in place.
            if (this.lastReceivedTime == null) {
                this.lastReceivedTime = new AtomicLong();
            }
            AtomicLong lastReceivedTime = this.lastReceivedTime;
            lastReceivedTime.getClass();
            lastReceivedTime.set(System.currentTimeMillis());
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    @Override
    public final void b(String notificationId, String campaign) {
        if (!this.configModelStore.getModel().getFirebaseAnalytics()) return;
        // Unlike the received path, the opened time is stamped before the library is touched, so
        // it records the open even when logging then fails.
        if (this.lastOpenedTime == null) {
            this.lastOpenedTime = new AtomicLong();
        }
        AtomicLong lastOpenedTime = this.lastOpenedTime;
        lastOpenedTime.getClass();
        lastOpenedTime.set(System.currentTimeMillis());
        try {
            Object analyticsInstance = this.getAnalyticsInstance();
            Method logEventMethod = ReflectionHelper.getLogEventMethod(HELPER, analyticsClass);
            BaseBundle bundle = new Bundle();
            bundle.putString("source", "OneSignal");
            bundle.putString("medium", "notification");
            bundle.putString("notification_id", notificationId);
            bundle.putString("campaign", campaign);
            logEventMethod.getClass();
            logEventMethod.invoke(analyticsInstance, "os_notification_opened", bundle);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the cached instance, or calls the static getInstance with the application context
     * and caches the result. If getInstance is not found, method stays null, so invoke throws, the
     * error is printed and null is returned. Nothing is cached in that case, so the next call
     * tries again.
     */
    public final Object getAnalyticsInstance() {
        if (this.analyticsInstance == null) {
            Class analyticsClass1 = analyticsClass;
            Method method;
            try {
                analyticsClass1.getClass();
                method = analyticsClass1.getMethod("getInstance", Context.class);
            } catch (NoSuchMethodException noSuchMethodException) {
                noSuchMethodException.printStackTrace();
                method = null;
            }
            try {
                // The application context is null-checked before it becomes the only argument.
                Object[] args = new Object[1];
                (args[0] = this.applicationProvider.getAppContext()).getClass();
                this.analyticsInstance = method.invoke(null, args);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }
        return this.analyticsInstance;
    }

    /**
     * Holds no state; the public constructor delegates to the private one and is what builds
     * HELPER.
     */
    public static final class ReflectionHelper {
        private ReflectionHelper() {
        }

        public ReflectionHelper(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the public logEvent(String, Bundle) method of cls. If that method is absent, the
         * exception is printed and null comes back, and the caller's getClass check on the result
         * then throws inside its catch-all.
         */
        public static final Method getLogEventMethod(ReflectionHelper i, Class cls) {
            i.getClass();
            try {
                cls.getClass();
                return cls.getMethod("logEvent", String.class, Bundle.class);
            } catch (NoSuchMethodException noSuchMethodException) {
                noSuchMethodException.printStackTrace();
                return null;
            }
        }
    }
}
