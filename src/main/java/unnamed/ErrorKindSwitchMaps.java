/*
 * Builds lookup tables from enum ordinals to small case numbers, for switching over response
 * status types and subscription types. Each entry is set inside its own try block, so a constant
 * absent at run time raises NoSuchFieldError, which is caught and leaves that slot at zero. Any
 * constant not listed also maps to zero.
 */
package unnamed;

import com.onesignal.common.NetworkUtils;
import com.onesignal.user.internal.subscriptions.SubscriptionType;

public abstract class ErrorKindSwitchMaps {
    public static final int[] $SwitchMap$unnamed$RequestError$Kind;
    public static final int[] $SwitchMap$unnamed$DeliveryChannel;

    static {
        int[] kindMap = new int[NetworkUtils.ResponseStatusType.values().length];
        try {
            kindMap[NetworkUtils.ResponseStatusType.RETRYABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[NetworkUtils.ResponseStatusType.CONFLICT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[NetworkUtils.ResponseStatusType.INVALID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[NetworkUtils.ResponseStatusType.UNAUTHORIZED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[NetworkUtils.ResponseStatusType.MISSING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$RequestError$Kind = kindMap;
        int[] channelMap = new int[SubscriptionType.values().length];
        try {
            channelMap[SubscriptionType.SMS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            channelMap[SubscriptionType.EMAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$DeliveryChannel = channelMap;
    }

}
