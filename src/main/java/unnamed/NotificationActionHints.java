/*
 * Static helpers that set a notification action builder's emphasis hint or style hint to 0.
 */
package unnamed;

import android.app.Notification;

public abstract class NotificationActionHints {
    public static void applyEmphasisNone(Notification.Action.Builder builder) {
        builder.setEmphasisHint(0);
    }

    public static void applyStyleNone(Notification.Action.Builder builder) {
        builder.setStyleHint(0);
    }
}
