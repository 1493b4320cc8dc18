package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK's notification channel manager (OneSignal's NotificationChannelManager): makes the
 * notification channels the backend describes.
 */
public final class NotificationChannelStoreImpl implements NotificationChannelStore {
    public final AppState appState;

    public NotificationChannelStoreImpl(AppState appState) {
        this.appState = appState;
    }

    /**
     * Creates (or updates) the channel that payload describes, its "chnl" object giving the id,
     * name and description, and returns the channel's id. The priority (pri, 1 to 10) gives the
     * importance; led, vib and bdg (1 or 0) switch the lights, vibration and badge; vis gives the
     * lock-screen visibility and bdnd (1) lets it bypass Do Not Disturb.
     */
    public String createChannel(Context context, NotificationManager notificationManager, JSONObject payload) throws JSONException {
        Object channelObject = payload.opt("chnl");
        JSONObject channel = channelObject instanceof String ? new JSONObject((String) channelObject) : (JSONObject) channelObject;
        if (channel == null) {
            channel = new JSONObject();
        }
        String id = channel.optString("id", "fcm_fallback_notification_channel");
        NotificationChannel notificationChannel = new NotificationChannel(id, channel.optString("nm", "Miscellaneous"), importance(payload.optInt("pri", 6)));
        notificationChannel.setDescription(channel.optString("dscr", null));
        notificationChannel.enableLights(payload.optInt("led", 1) == 1);
        notificationChannel.enableVibration(payload.optInt("vib", 1) == 1);
        notificationChannel.setLockscreenVisibility(payload.optInt("vis", Notification.VISIBILITY_PRIVATE));
        notificationChannel.setShowBadge(payload.optInt("bdg", 1) == 1);
        notificationChannel.setBypassDnd(payload.optInt("bdnd", 0) == 1);
        notificationManager.createNotificationChannel(notificationChannel);
        return id;
    }

    private static int importance(int priority) {
        if (priority > 9) {
            return NotificationManager.IMPORTANCE_MAX;
        }
        if (priority > 7) {
            return NotificationManager.IMPORTANCE_HIGH;
        }
        if (priority > 5) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }
        if (priority > 3) {
            return NotificationManager.IMPORTANCE_LOW;
        }
        return priority > 1 ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_NONE;
    }
}
