/*
 * Pairs a request code with an alarm PendingIntent and a dismissed flag that starts false.
 */
package unnamed;

import android.app.PendingIntent;

public final class PendingAction {
    /**
     * Not final, so holders can mark the action dismissed after it is built.
     */
    public boolean dismissed;
    public final PendingIntent intent;
    public final int requestCode;

    public PendingAction(int requestCode, long when, long repeatInterval, PendingIntent alarmIntent, PendingIntent cancelIntent, PendingIntent dismissOnTapIntent, PendingIntent singleTapIntent) {
        this.requestCode = requestCode;
        this.intent = alarmIntent;
        this.dismissed = false;
    }
}
