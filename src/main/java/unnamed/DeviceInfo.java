/*
 * Holds six optional device and app descriptors and serialises them into a JSON object whose keys
 * are snake_case forms of the fields; toString returns that JSON text. A static helper separately
 * reads the mobile operator's name from the telephony service.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.json.JSONObject;

public final class DeviceInfo {
    public final String appVersion;

    public final String deviceModel;

    public final String deviceOs;

    public final String deviceType;

    public final String sdk;

    public final String type;

    static {
        // Builds a Companion instance that is not kept.
        new Companion(null);
    }

    public DeviceInfo(String deviceType, String sdk, String appVersion, String type, String deviceModel, String deviceOs) {
        this.deviceType = deviceType;
        this.sdk = sdk;
        this.appVersion = appVersion;
        this.type = type;
        this.deviceModel = deviceModel;
        this.deviceOs = deviceOs;
    }

    /**
     * Null fields are left out rather than written as JSON null, so an all-null instance yields
     * {}.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            String sdk = this.sdk;
            if (sdk != null) {
                json.put("sdk", sdk);
            }
            String appVersion = this.appVersion;
            if (appVersion != null) {
                json.put("app_version", appVersion);
            }
            String type = this.type;
            if (type != null) {
                json.put("type", type);
            }
            String deviceType = this.deviceType;
            if (deviceType != null) {
                json.put("device_type", deviceType);
            }
            String deviceModel = this.deviceModel;
            if (deviceModel != null) {
                json.put("device_model", deviceModel);
            }
            String deviceOs = this.deviceOs;
            if (deviceOs != null) {
                json.put("device_os", deviceOs);
            }
            return json;
        } catch (Throwable t) {
            // JSONObject.put can throw the checked JSONException. rethrow throws it unchanged, and
            // its RuntimeException return type only lets this line compile as a throw.
            throw rethrow(t);
        }
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /** The name of the mobile network's operator, or null when there is none (no SIM, Wi-Fi only). */
    public static String carrierName(android.content.Context context) {
        try {
            android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String name = telephony != null ? telephony.getNetworkOperatorName() : null;
            // An empty operator name is reported as null, so callers test only for null. Any
            // failure in the lookup also returns null.
            return name == null || name.isEmpty() ? null : name;
        } catch (Throwable t) {
            return null;
        }
    }
}
