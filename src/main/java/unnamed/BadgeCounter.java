package unnamed;

import android.content.Context;

import com.onesignal.notifications.internal.badges.impl.shortcutbadger.ShortcutBadgeException;
import com.onesignal.notifications.internal.badges.impl.shortcutbadger.ShortcutBadger;

/**
 * Sets the launcher icon's badge count through OneSignal's ShortcutBadger; a launcher that it
 * can't badge ends in SetupException.
 */
public final class BadgeCounter {
    private BadgeCounter() {
    }

    public static void applyCount(int count, Context context) throws SetupException {
        try {
            ShortcutBadger.applyCountOrThrow(context, count);
        } catch (ShortcutBadgeException e) {
            throw new SetupException(e.getMessage(), e);
        }
    }
}
