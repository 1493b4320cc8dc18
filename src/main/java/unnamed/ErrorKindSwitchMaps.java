package unnamed;

/**
 * Maps each enum ordinal to a fixed case number starting at 1, so switches do not depend on
 * declaration order. Slots for constants not listed stay 0.
 */
public abstract class ErrorKindSwitchMaps {
    public static final int[] $SwitchMap$unnamed$RequestError$Kind;
    public static final int[] $SwitchMap$unnamed$DeliveryChannel;

    static {
        int[] kindMap = new int[RequestError.Kind.values().length];
        // Catching NoSuchFieldError means a constant that is absent at runtime leaves its slot at
        // 0. Class initialization still completes.
        try {
            kindMap[RequestError.Kind.RETRYABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[RequestError.Kind.CONFLICT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[RequestError.Kind.INVALID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[RequestError.Kind.UNAUTHORIZED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            kindMap[RequestError.Kind.MISSING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$RequestError$Kind = kindMap;
        int[] channelMap = new int[DeliveryChannel.values().length];
        try {
            channelMap[DeliveryChannel.SMS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            channelMap[DeliveryChannel.EMAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$DeliveryChannel = channelMap;
    }

}
