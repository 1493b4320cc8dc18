package unnamed;

import com.onesignal.common.OneSignalUtils;

/**
 * The version of the push SDK, as the crash reporter and the push subscription report it.
 */
public final class SdkInfo {
    private SdkInfo() {
    }

    public static String getSdkName() {
        return OneSignalUtils.SDK_VERSION;
    }

    public static String version() {
        return OneSignalUtils.SDK_VERSION;
    }
}
