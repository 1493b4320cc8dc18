/*
 * Supplier that returns the crash storage path from an OtelPlatformConfig and logs it at INFO
 * through OneSignalLogger on every invoke. DeviceConfig wraps it in a SynchronizedLazyHolder.
 */
package unnamed;

import com.onesignal.debug.LogLevel;

public final class CrashLogPathResolver extends LambdaBase implements ValueSupplier2 {
    public final OtelPlatformConfig config;

    public CrashLogPathResolver(OtelPlatformConfig oneSignalOtelConfig) {
        super(0);
        this.config = oneSignalOtelConfig;
    }

    @Override
    public final Object invoke() {
        String crashStoragePath = this.config.crashStoragePath;
        String message = WidgetHelpers.concatStrings("OneSignal: Crash logs stored at: ", crashStoragePath);
        OneSignalLogger.logWithThrowable(LogLevel.INFO, message, null);
        return crashStoragePath;
    }
}
