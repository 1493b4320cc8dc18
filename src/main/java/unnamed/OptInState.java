package unnamed;

/**
 * What a push subscription reads of its model: the push token (address), whether the user opted
 * in, and the subscription status.
 */
public interface OptInState extends IdentifiedRecord {
    String getAddress();

    boolean getOptedIn();

    SubscriptionStatus getStatus();
}
