/*
 * JSON object built in one step holding the app, player, variant and page ids plus the device type
 * of a session.
 */
package unnamed;

import com.onesignal.core.internal.device.IDeviceService;
import org.json.JSONObject;

public final class PlaybackJson extends JSONObject {
    public PlaybackJson(String app_id, String player_id, String variant_id, SessionParameters session_parameters, String web_page_instance_id) {
        super();
        try {
            this.put("app_id", app_id);
            this.put("player_id", player_id);
            this.put("variant_id", variant_id);
            // device_type comes from the session's device service, not from a parameter.
            this.put("device_type", session_parameters.deviceService.getDeviceType().getValue());
            this.put("page_id", web_page_instance_id);
        }
        catch(Throwable j) {
            // Any failure, including the checked JSONException from put, is rethrown unchanged
            // without being declared.
            throw rethrow(j);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
