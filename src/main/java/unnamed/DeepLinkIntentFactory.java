/*
 * Builds the result of opening a notification from its push payload. A parser reads the payload's
 * launch URI and its open-app flag, a URI becomes a browser intent, and the activity, intent and
 * flag go into a GenerateNotificationOpenIntent.
 */
package unnamed;

import com.onesignal.notifications.internal.common.GenerateNotificationOpenIntent;
import com.onesignal.notifications.internal.common.OSNotificationOpenBehaviorFromPushPayload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.common.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeepLinkIntentFactory {

    public static final DeepLinkIntentFactory INSTANCE = new DeepLinkIntentFactory();

    private DeepLinkIntentFactory() {}

    public static GenerateNotificationOpenIntent createOpenResult(Activity activity, JSONObject json) throws JSONException {
        OSNotificationOpenBehaviorFromPushPayload launchUrlParser = new OSNotificationOpenBehaviorFromPushPayload(activity, json);
        Uri uri = launchUrlParser.getUri();
        // With no URI in the payload, the intent passed on is null.
        Intent intent = (uri == null) ? null : AndroidUtils.INSTANCE.openURLInBrowserIntent(uri);
        // The flag starts false and is set only when the parser reports that the app should open.
        boolean shouldOpenApp = false;
        if (launchUrlParser.getShouldOpenApp())
            shouldOpenApp = true;
        return new GenerateNotificationOpenIntent(activity, intent, shouldOpenApp);
    }
}
