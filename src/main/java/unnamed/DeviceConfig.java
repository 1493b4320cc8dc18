/*
 * Gathers app and device details in one object. The package id, version and context come from an
 * OtelPlatformConfig, and the platform strings and Build values are read once in the constructor.
 * Each value taken from stored SDK preferences, and the crash log path, is wrapped in a
 * SynchronizedLazyHolder around a small resolver class that reads PreferenceStore. Every resolver
 * catches its own exceptions and returns null, false or a fixed value instead of throwing.
 * getAppState reports "foreground", "background" or "unknown". It prefers the caller-supplied
 * foregroundOverride and only asks ActivityManager when the override gives no answer.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import com.onesignal.debug.LogLevel;

import java.util.Iterator;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceConfig implements ItemSource {
    public final ValueSupplier2 listener;
    public final String appName;
    public final String versionName;
    public final Context context;
    /**
     * Optional Boolean supplier; when it exists and returns non-null, getAppState uses its answer
     * and skips the system lookup.
     */
    public final ValueSupplier2 foregroundOverride;
    public final PreferenceStore preferenceStore;

    public final String platform;
    public final String sdkName;
    public final String manufacturer;
    public final String model;
    public final String osName;
    public final String osVersion;
    public final String buildId;

    public final SynchronizedLazyHolder appId;
    public final SynchronizedLazyHolder cachedId;
    public final SynchronizedLazyHolder storedId;
    public final SynchronizedLazyHolder crashLogPath;

    public final long timeoutMillis;

    public final SynchronizedLazyHolder hasSession;
    public final SynchronizedLazyHolder sessionStatusName;

    public final String apiUrl;

    public DeviceConfig(OtelPlatformConfig oneSignalOtelConfig, ValueSupplier2 listener) {
        this.listener = listener;
        this.appName = oneSignalOtelConfig.appPackageId;
        this.versionName = oneSignalOtelConfig.appVersion;
        this.context = oneSignalOtelConfig.context;
        this.foregroundOverride = oneSignalOtelConfig.isInForeground;
        this.preferenceStore = new PreferenceStore(this.context);
        this.platform = "android";
        this.sdkName = SdkInfo.getSdkName();
        String manufacturer = Build.MANUFACTURER;
        this.manufacturer = manufacturer;
        String model = Build.MODEL;
        this.model = model;
        this.osName = "Android";
        String release = Build.VERSION.RELEASE;
        this.osVersion = release;
        String displayId = Build.ID;
        this.buildId = displayId;

        // Returns the app id stored in the identity JSON, treating an empty string as absent. When
        // the id is absent, or there is no identity JSON, it calls PreferenceStore.generateAppId
        // with the identity object, which may be null.
        final class AppIdResolver extends LambdaBase implements ValueSupplier2 {
            public AppIdResolver() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PreferenceStore preferenceStore = DeviceConfig.this.preferenceStore;
                try {
                    JSONObject identity = preferenceStore.readIdentityJson();
                    String storedAppId = null;
                    // The assignment inside the condition reads the id only when the key exists;
                    // an empty value is set back to null so it falls through to generation.
                    if (identity != null && identity.has(AppIdPropertyReference.INSTANCE.key) && (storedAppId = identity.getString(AppIdPropertyReference.INSTANCE.key)).length() == 0) {
                        storedAppId = null;
                    }
                    return storedAppId == null ? preferenceStore.generateAppId(identity) : storedAppId;
                } catch (Exception exception) {
                    String message = "Trying resolve the app Id" + exception.getMessage();
                    OneSignalLogger.logWithThrowable(LogLevel.ERROR, message, null);
                    return "00000000-0000-4000-a000-000000000000";
                }
            }
        }
        this.appId = new SynchronizedLazyHolder(new AppIdResolver());

        // Reads onesignal_id from the first element of the JSON array stored under
        // MODEL_STORE_identity. It returns null when the prefs are missing, the string or array is
        // empty, the key is absent, the id is empty or starts with "local-", or parsing throws.
        final class OneSignalIdReader extends LambdaBase implements ValueSupplier2 {
            public OneSignalIdReader() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PreferenceStore preferenceStore2 = DeviceConfig.this.preferenceStore;

                try {
                    SharedPreferences sharedPreferences = preferenceStore2.getPrefs();
                    String identityStr = sharedPreferences != null ? sharedPreferences.getString("MODEL_STORE_identity", null) : null;
                    if (identityStr != null && identityStr.length() > 0) {
                        JSONArray identityArray = new JSONArray(identityStr);
                        if (identityArray.length() > 0) {
                            JSONObject identityObject = identityArray.getJSONObject(0);
                            if (identityObject.has("onesignal_id")) {
                                String isId = identityObject.getString("onesignal_id");
                                if (isId.length() > 0) {
                                    // An id with the "local-" prefix is dropped: "local-abc"
                                    // yields null, while "abc" is returned.
                                    if (!StringsKt.startsWith(isId, "local-", false)) {
                                        return isId;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        }
        this.cachedId = new SynchronizedLazyHolder(new OneSignalIdReader());

        // Applies the same filtering as the OneSignal id reader, but to the push subscription id
        // key in the identity JSON that PreferenceStore parses.
        final class PushSubscriptionIdReader extends LambdaBase implements ValueSupplier2 {
            public PushSubscriptionIdReader() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PreferenceStore preferenceStore = DeviceConfig.this.preferenceStore;

                try {
                    JSONObject identityObject = preferenceStore.readIdentityJson();
                    if (identityObject != null && identityObject.has(PushSubscriptionIdAccessor.INSTANCE.key)) {
                        String pushIdStr = identityObject.getString(PushSubscriptionIdAccessor.INSTANCE.key);
                        if (pushIdStr.length() > 0) {
                            if (!StringsKt.startsWith(pushIdStr, "local-", false)) {
                                return pushIdStr;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        }
        this.storedId = new SynchronizedLazyHolder(new PushSubscriptionIdReader());

        this.crashLogPath = new SynchronizedLazyHolder(new CrashLogPathResolver(oneSignalOtelConfig));
        this.timeoutMillis = 5000L;

        // Gives true only when a subscription log level is stored and it is not NONE; a missing
        // level or a read failure gives false.
        final class LoggingEnabledCheck extends LambdaBase implements ValueSupplier2 {
            public LoggingEnabledCheck() {
                super(0);
            }

            @Override
            public final Object invoke() {
                PreferenceStore preferenceStore3 = DeviceConfig.this.preferenceStore;
                boolean hasDeviceSession = false;
                try {
                    LogLevel currentLevel = preferenceStore3.getSubscriptionLevel();
                    if (currentLevel != null && currentLevel != LogLevel.NONE) {
                        hasDeviceSession = true;
                    }
                } catch (Exception exception) {
                }
                return hasDeviceSession;
            }
        }
        this.hasSession = new SynchronizedLazyHolder(new LoggingEnabledCheck());

        // Returns the stored level's enum name, such as "INFO", or null when nothing is stored or
        // the read fails.
        final class LogLevelNameReader extends LambdaBase implements ValueSupplier2 {
            public LogLevelNameReader() {
                super(0);
            }

            @Override
            public final Object invoke() {
                try {
                    LogLevel currentLevel = DeviceConfig.this.preferenceStore.getSubscriptionLevel();
                    if (currentLevel != null) {
                        return currentLevel.name();
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        }
        this.sessionStatusName = new SynchronizedLazyHolder(new LogLevelNameReader());

        this.apiUrl = "https://api.onesignal.com/";
    }

    /**
     * Resolution order: a non-null answer from foregroundOverride wins; otherwise this process is
     * looked up by pid among ActivityManager's running processes.
     */
    public final String getAppState() {
        try {
            ValueSupplier2 valueSupplier2 = this.foregroundOverride;
            Boolean bool = valueSupplier2 != null ? (Boolean) valueSupplier2.invoke() : null;
            if (bool == null) {
                Context context = this.context;
                // With no context the system cannot be queried, so the state is reported as
                // unknown.
                if (context == null) {
                    return "unknown";
                }
                Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                Iterable<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
                ActivityManager.RunningAppProcessInfo found = null;
                Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses != null ? runningAppProcesses.iterator() : null;
                // Stops at the first process whose pid matches this one; if none matches,
                // importance stays null and the result is background.
                while (it != null && it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    boolean isMine = next.pid == Process.myPid();
                    if (isMine) {
                        found = next;
                        break;
                    }
                }
                Integer importance = found != null ? found.importance : null;
                // Importance 100 or 200, the platform's foreground and visible levels, counts as
                // foreground; anything else, e.g. 300 for a service process, counts as background.
                return (importance != null && (importance.intValue() == 100 || importance.intValue() == 200)) ? "foreground" : "background";
            } else if (bool.booleanValue()) {
                return "foreground";
            } else {
                return "background";
            }
        } catch (Exception ignored) {
            // Any exception gives unknown, including a ClassCastException when the override
            // supplier returns something other than a Boolean.
            return "unknown";
        }
    }
}
