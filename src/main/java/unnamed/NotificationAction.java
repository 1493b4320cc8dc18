/*
 * Describes one notification action: an optional icon, a title, the PendingIntent it carries and
 * an empty extras Bundle. showsUserInterface and allowGeneratedReplies end up true.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
        public final PendingIntent actionIntent;

        public final CharSequence title;

        public int icon;

        public IconCompat iconCompat;

        public final Bundle extras;

        public final boolean showsUserInterface;
        public boolean allowGeneratedReplies;

        public NotificationAction(int icon, CharSequence charSequence, PendingIntent intent) {
            // A zero icon id gives no IconCompat. Otherwise the icon is created with null
            // resources and an empty package name, so only the id identifies it.
            IconCompat iconCompat = icon != 0 ? IconCompat.createWithResource(null, "", icon) : null;
            Bundle bundle = new Bundle();
            this.allowGeneratedReplies = true;
            this.iconCompat = iconCompat;
            if (iconCompat != null) {
                int type = iconCompat.mType;
                // An mType of -1 defers to getType(). icon is copied back only for type 2
                // (IconCompat.TYPE_RESOURCE); otherwise it stays 0.
                if ((type == -1 ? iconCompat.getType() : type) == 2) {
                    this.icon = iconCompat.getResId();
                }
            }
            this.title = NotificationBuilder.limitCharSequenceLength(charSequence);
            this.actionIntent = intent;
            this.extras = bundle;
            this.showsUserInterface = true;
            this.allowGeneratedReplies = true;
        }
    }
