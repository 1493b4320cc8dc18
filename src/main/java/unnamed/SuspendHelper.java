package unnamed;

import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.MainActivity;

/**
 * Handles the intent the main screen was launched with. A tap on a push notification arrives with
 * the "renroza.firebase_notification_tap" marker and the message's data as extras; the marker is
 * consumed so a later handleIntent with the same intent does not count the tap again.
 */
public final class SuspendHelper {
    private SuspendHelper() {
    }

    public static void handleIntent(MainActivity activity, Intent intent) {
        if (intent == null || !intent.getBooleanExtra("renroza.firebase_notification_tap", false)) {
            return;
        }
        intent.removeExtra("renroza.firebase_notification_tap");
        Log.d("MainActivity", "Opened from a notification, data keys: "
                + (intent.getExtras() == null ? "[]" : intent.getExtras().keySet()));
    }
}
