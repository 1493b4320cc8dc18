package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builds the notifications of the app's services and messages. Callers set the public fields
 * (title, text, small icon on {@link #notification}, priority, category, colour, tap intent,
 * visibility) and flags, then call {@link #build}, which assembles them with NotificationCompat.
 */
public final class NotificationBuilder {

    /** Longest title or text kept, as NotificationCompat does. */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;

    /** Template of the built notification: its small icon and flags are taken over. */
    public final Notification notification = new Notification();
    /** The same template as {@link #notification}. */
    public final Notification baseNotification = notification;

    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority = NotificationCompat.PRIORITY_DEFAULT;
    public String category;
    public int color = NotificationCompat.COLOR_DEFAULT;
    public int visibility = NotificationCompat.VISIBILITY_PRIVATE;
    public boolean showWhen = true;
    private BigTextStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Expanded view: the style's long text. */
    public NotificationBuilder setStyle(BigTextStyle style) {
        this.style = style;
        return this;
    }

    /** Sets or clears a {@link Notification} flag (auto-cancel, ongoing...). */
    public NotificationBuilder setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
        return this;
    }

    public Notification build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setCategory(category)
                .setColor(color)
                .setVisibility(visibility)
                .setShowWhen(showWhen)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        if (style != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(style.text));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }

    /** The text cut to the longest length a notification keeps; null stays null. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text == null) return null;
        return text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    /** Same as {@link #limitCharSequenceLength}. */
    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Same as {@link #limitCharSequenceLength}. */
    public static CharSequence prepareText(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Same as {@link #limitCharSequenceLength}. */
    public static CharSequence styledText(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Same as {@link #limitCharSequenceLength}. */
    public static CharSequence escapeText(CharSequence text) {
        return limitCharSequenceLength(text);
    }
}
