package unnamed;

/**
 * Property reference whose get reads pushSubscriptionId; a receiver that is not a SubscriptionInfo
 * throws ClassCastException.
 */
public final class PushSubscriptionIdAccessor extends SyntheticPropertyReference {
  public static final PushSubscriptionIdAccessor INSTANCE = new PushSubscriptionIdAccessor();

  public PushSubscriptionIdAccessor() {
    super(SubscriptionInfo.class, "pushSubscriptionId", "getPushSubscriptionId()Ljava/lang/String;", 0);
  }

  @Override
  public final Object get(Object receiver) {
    return ((SubscriptionInfo) receiver).getPushSubscriptionId();
  }
}
