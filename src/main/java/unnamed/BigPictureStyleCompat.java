/*
 * Static helpers that forward to Notification.BigPictureStyle setters, covering the big picture
 * Icon, its content description and whether it shows while collapsed.
 */
package unnamed;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureStyleCompat {

    public static void setBigPicture(Notification.BigPictureStyle s, Icon icon) {
        s.bigPicture(icon);
    }

    public static void setContentDescription(Notification.BigPictureStyle s, CharSequence contentDescription) {
        s.setContentDescription(contentDescription);
    }

    public static void setShowBigPictureWhenCollapsed(Notification.BigPictureStyle s, boolean show) {
        s.showBigPictureWhenCollapsed(show);
    }
}
