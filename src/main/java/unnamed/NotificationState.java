package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether Play services' availability error notification has been cancelled in this process
 * (GooglePlayServicesUtilLight's flag): it is cancelled once.
 */
public final class NotificationState {
    public static final AtomicBoolean cancelled = new AtomicBoolean();

    private NotificationState() {
    }
}
