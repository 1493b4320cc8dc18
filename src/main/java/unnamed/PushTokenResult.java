package unnamed;

/**
 * A push token fetch: the token (null when none could be had) and the subscription status it
 * leads to.
 */
public final class PushTokenResult {
    public final String token;
    public final SubscriptionStatus status;

    public PushTokenResult(String token, SubscriptionStatus status) {
        this.token = token;
        this.status = status;
    }
}
