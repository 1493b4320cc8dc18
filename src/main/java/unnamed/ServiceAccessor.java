package unnamed;

import com.onesignal.notifications.INotificationsManager;

/**
 * Hands out the push SDK's notifications manager once start-up has succeeded.
 */
public final class ServiceAccessor {
    public final SdkCore sdk;

    public ServiceAccessor(SdkCore sdk) {
        this.sdk = sdk;
    }

    /** Throws when start-up did not succeed, as the SDK does for services used too early. */
    public Object invoke() {
        if (sdk.initState != SdkInitState.SUCCESS) {
            throw new IllegalStateException("Must call 'initWithContext' before use");
        }
        return sdk.create(INotificationsManager.class);
    }
}
