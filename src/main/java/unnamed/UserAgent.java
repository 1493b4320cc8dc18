/*
 * Builds a user agent string from the OneSignal SDK version, once, at class load.
 */
package unnamed;

import com.onesignal.common.OneSignalUtils;

public abstract class UserAgent {
    public static final String userAgent;

    static {
        OneSignalUtils.INSTANCE.getClass();
        userAgent = "onesignal/android/" + OneSignalUtils.SDK_VERSION;
    }
}
