package unnamed;

/** The expanded look of a notification built by {@link NotificationBuilder}: its long text. */
public final class BigTextStyle {

    /** The text shown when the notification is expanded. */
    public CharSequence text;

    /** The argument is not used. */
    public BigTextStyle(int unused) {
    }
}
