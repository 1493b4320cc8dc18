/*
 * Runs once at process start to prepare app-wide state before any activity appears: it sets up a
 * notification channel, migrates license state, starts a background thread, and then initializes
 * the OneSignal push SDK under its lock, so that only one caller starts it. It then blocks until
 * the SDK is ready, requests notification permission, applies the saved night mode and dynamic
 * colors, and registers a wallpaper-change receiver. The permission request depends on the SDK
 * wait finishing first.
 */
package com.renroza.liquidglass.widgets;

import android.app.Application;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.renroza.liquidglass.widgets.fcm.AppFirebaseMessagingService;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.services.WallpaperChangeReceiver;
import com.google.android.material.color.DynamicColors;
import com.onesignal.debug.LogLevel;
import com.onesignal.debug.internal.logging.Logging;
import com.onesignal.notifications.INotificationsManager;

import unnamed.InitWithContextTask;
import unnamed.ServiceAccessor;
import unnamed.AwaitInitTask;
import unnamed.TaskRunnable;
import unnamed.LazyValue;
import unnamed.SdkInitializer;
import unnamed.WidgetHelpers;
import unnamed.PushConfig;
import unnamed.ThreadingHelper;
import unnamed.DefaultCallback;
import unnamed.CallbackDefaults;
import unnamed.SdkInitState;
import unnamed.SdkCore;

public class DynamicColorApplication extends Application {
    public static final int INIT_VALUE = 0;
    /**
     * Stays null if the receiver constructor throws; if only registration fails, it holds a
     * receiver that was never registered.
     */
    public WallpaperChangeReceiver wallpaperReceiver;

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        AppFirebaseMessagingService.ensureNotificationChannel(this);
        LicenseState.migrate(this);
        // Started only after LicenseState.migrate has returned, and it runs alongside the rest of
        // onCreate.
        new Thread(new TaskRunnable(26, this), "license-bootstrap").start();
        LazyValue sdkLazy = SdkInitializer.sdkLazy;
        // Make sure the SDK instance exists before its log level is changed
        sdkLazy.getValue();
        Logging.setLogLevel(LogLevel.VERBOSE);
        String appId = PushConfig.appId;
        SdkCore sdk = (SdkCore) sdkLazy.getValue();
        Logging.log(LogLevel.DEBUG, "Calling deprecated initWithContext(context: " + this + ", appId: " + appId + ")");
        ThreadingHelper.prepare();
        Object lock = sdk.initLock;
        // The label lets the already-started case skip the startup steps and go straight to the
        // readiness wait below.
        initialization:
        {
            // Checking the state and switching to IN_PROGRESS under initLock stops two callers
            // from both starting initialization. initFailure is set in advance so a later failure
            // has an exception to attach causes to.
            synchronized (lock) {
                SdkInitState state = sdk.initState;
                if (state == SdkInitState.IN_PROGRESS || state == SdkInitState.SUCCESS) {
                    Logging.log(LogLevel.DEBUG, "initWithContext: SDK already initialized or in progress", null);
                    break initialization;
                }
                sdk.initFailure = new IllegalStateException("OneSignal initWithContext failed.");
                sdk.initState = SdkInitState.IN_PROGRESS;
                sdk.initCompletion = ThreadingHelper.newCompletion();
            }
            try {
                sdk.startInit(this);
            } catch (Exception e) {
                IllegalStateException initFailure = sdk.initFailure;
                if (initFailure != null) {
                    initFailure.addSuppressed(e);
                }
                sdk.setInitState(SdkInitState.FAILED);
                throw e;
            }
            // The remaining initialization continues in the background
            ThreadingHelper.launch(new InitWithContextTask(sdk, this, appId, null), true);
        }
        SdkCore readySdk = (SdkCore) sdkLazy.getValue();
        ServiceAccessor serviceAccessor = new ServiceAccessor(readySdk);
        // The state may still be IN_PROGRESS, either from the launch above or from another caller,
        // so this blocks the calling thread until initialization is done.
        if (readySdk.initState != SdkInitState.SUCCESS) {
            // Block until the SDK has finished initializing
            ThreadingHelper.awaitBlocking(new AwaitInitTask(readySdk, null, null));
        }
        // The notifications manager is fetched only after the wait, so it comes from the
        // initialized SDK.
        INotificationsManager valueSource = (INotificationsManager) serviceAccessor.invoke();
        int defaultValue = CallbackDefaults.DEFAULT;
        valueSource.requestPermission(false, new DefaultCallback());
        // If no "app_theme" is stored, the default is -1, which is
        // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        AppCompatDelegate.setDefaultNightMode(PreferenceManager.getDefaultSharedPreferences(this).getInt("app_theme", -1));
        // The overlay is applied to each activity only on devices that support dynamic color.
        DynamicColors.applyToActivitiesIfAvailable(this, R.style.AppTheme_Overlay);
        try {
            this.wallpaperReceiver = new WallpaperChangeReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
            registerReceiver(this.wallpaperReceiver, intentFilter);
            Log.d("LiquideGlassApp", "Wallpaper change receiver registered");
        } catch (Exception e) {
            WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Failed to register wallpaper receiver: "), "LiquideGlassApp");
        }
    }
}
