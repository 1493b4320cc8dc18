package unnamed;

/**
 * The status of a subscription (OneSignal's SubscriptionStatus), with the number the backend
 * knows it by. The transient ones are failures to fetch a push token that a later try may not
 * meet (the push service or the network was unavailable).
 */
public enum SubscriptionStatus {
    SUBSCRIBED(1),
    NO_PERMISSION(0),
    FIREBASE_FCM_ERROR_IOEXCEPTION_SERVICE_NOT_AVAILABLE(-9),
    FIREBASE_FCM_ERROR_IOEXCEPTION_OTHER(-11),
    HMS_TOKEN_TIMEOUT(-25);

    private final int value;

    SubscriptionStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean isTransient() {
        return this == FIREBASE_FCM_ERROR_IOEXCEPTION_SERVICE_NOT_AVAILABLE || this == FIREBASE_FCM_ERROR_IOEXCEPTION_OTHER || this == HMS_TOKEN_TIMEOUT;
    }
}
