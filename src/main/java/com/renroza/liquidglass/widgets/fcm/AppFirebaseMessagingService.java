/*
 * Shows an incoming push message as a system notification, unless its "custom" data field is a
 * JSON object with key "i", in which case it returns without posting. onMessageReceived takes the
 * title and body from the notification part or from data keys and checks the notification
 * permission on API 33+. It then makes sure the default channel exists through
 * ensureNotificationChannel and builds a tap intent that carries every data entry. The
 * notification is posted under the "firebase_notifications" tag, with an id taken from the shared
 * counter.
 */
package com.renroza.liquidglass.widgets.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BigTextStyle;
import unnamed.NotificationBuilder;
import unnamed.PermissionChecker;

public final class AppFirebaseMessagingService extends FirebaseMessagingService {

    // Notification ids start from the uptime clock.
    public static final AtomicInteger notificationIdCounter = new AtomicInteger((int) SystemClock.uptimeMillis());

    /**
     * Creates the default channel only when it is missing, so repeated calls leave an existing
     * channel as it is; a null manager ends the call silently.
     */
    public static void ensureNotificationChannel(ContextWrapper context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null || notificationManager.getNotificationChannel("firebase_notifications") != null) {
            return;
        }
        notificationManager.createNotificationChannel(
                new NotificationChannel(
                        "firebase_notifications",
                        context.getString(R.string.firebase_notification_channel),
                          NotificationManager.IMPORTANCE_DEFAULT
                )
        );
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() drops non-string values and transport keys ("google.", "gcm.", "from",
        // "message_type", "collapse_key") and keeps the map for later reads.
        Map<String, String> messageData = remoteMessage.getData();
        String custom = messageData.get("custom");
        boolean hasCustomField = false;
        // A "custom" value that isn't valid JSON throws and is treated like one without "i", so
        // the message still shows.
        if (custom != null) {
            try {
                hasCustomField = new JSONObject(custom).has("i");
            } catch (JSONException ignored) {
            }
        }
        if (hasCustomField) {
            return;
        }
        // Build the display payload; prefer the SDK's notification field over data keys.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Once a notification part exists, its title and body are used even if null; the data
        // "title" and "body" keys are read only when there is no notification part.
        String title = notification == null ? messageData.get("title") : notification.getTitle();
        String body = notification == null ? messageData.get("body") : notification.getBody();
        
        // Drops the message only when the title and the body are both null or empty. A missing
        // title alone is allowed and replaced by the app name below: title "" with body "Hi" goes
        // on, while title null with body "" returns.
        if (title == null || title.isEmpty()) {
            if (body == null) {
                return;
            } else if (body.isEmpty()) {
                return;
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any check result other than 0 ends handling without posting.
            if (PermissionChecker.check(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                return;
            }
        }
        ensureNotificationChannel(this);
        NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        String channelId = notification == null ? null : notification.getChannelId();
        // A sender-chosen channel is used only if it already exists on the device; otherwise the
        // default channel made above is used.
        if (channelId == null || notificationManager.getNotificationChannel(channelId) == null) {
            channelId = "firebase_notifications";
        }
        // Each message gets a new id, which is also the PendingIntent request code, so under
        // FLAG_UPDATE_CURRENT one notification's tap intent doesn't overwrite another's extras.
        int notificationId = notificationIdCounter.incrementAndGet();
        Intent openIntent = new Intent(this, MainActivity.class).setAction("renroza.fcm.OPEN_NOTIFICATION");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity instead of
        // stacking a new one.
        Intent intent = openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        for (Map.Entry<String, String> entry : messageData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Added after the data loop, so a data key with the same name can't replace the tap
        // marker.
        intent.putExtra("renroza.firebase_notification_tap", true);
        // PendingIntents for apps targeting API 31+ must state mutability, so FLAG_IMMUTABLE is
        // always added.
        PendingIntent activity = PendingIntent.getActivity(this, notificationId, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(this, channelId);
        builder.notification.icon = R.drawable.ic_firebase_notification;
        builder.contentTitle = NotificationBuilder.escapeText((title == null || title.isEmpty()) ? getString(R.string.app_name) : title);
        builder.contentText = NotificationBuilder.escapeText(body);
        // The body goes into both the collapsed text and the expanded big-text style, so a long
        // body can be read in full when expanded.
        BigTextStyle bigTextStyle = new BigTextStyle(0);
        bigTextStyle.text = NotificationBuilder.escapeText(body);
        builder
                .setStyle(bigTextStyle);

        builder
                .setFlag(16, true);
        
        builder.contentIntent = activity;
        // A SecurityException, for example from a permission revoked after the check, just drops
        // the notification.
        try {
           notificationManager.notify("firebase_notifications", notificationId, builder.build());
        } catch (SecurityException ignored) {
        }

    }
}
