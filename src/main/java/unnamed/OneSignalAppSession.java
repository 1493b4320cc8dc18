/*
 * Bundles a OneSignal application service with a ConsentRunner in two final fields set once by the
 * constructor, with no behavior of its own.
 */
package unnamed;

public final class OneSignalAppSession {
    public final com.onesignal.core.internal.application.impl.a applicationService;
    public final ConsentRunner sessionStore;

    public OneSignalAppSession(com.onesignal.core.internal.application.impl.a applicationService, ConsentRunner sessionStore) {
        this.applicationService = applicationService;
        this.sessionStore = sessionStore;
    }
}
