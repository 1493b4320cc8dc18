package unnamed;

import com.onesignal.core.internal.config.ConfigModel;

/**
 * Property reference whose get reads pushSubscriptionId; a receiver that is not a ConfigModel
 * throws ClassCastException.
 */
public final class PushSubscriptionIdAccessor extends SyntheticPropertyReference {
  public static final PushSubscriptionIdAccessor INSTANCE = new PushSubscriptionIdAccessor();

  public PushSubscriptionIdAccessor() {
    super(ConfigModel.class, "pushSubscriptionId", "getPushSubscriptionId()Ljava/lang/String;", 0);
  }

  @Override
  public final Object get(Object receiver) {
    return ((ConfigModel) receiver).getPushSubscriptionId();
  }
}
