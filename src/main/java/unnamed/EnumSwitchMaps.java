package unnamed;

// Switch tables mapping enum constants to case labels.
public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$unnamed$AttributionType;
    public static final int[] $SwitchMap$unnamed$MessageChannel;

    static {
        // The array is sized by the current enum, so ordinals index it. A constant with no entry
        // keeps 0.
        int[] attributionTypes = new int[AttributionType.values().length];
        // NoSuchFieldError is caught so a missing constant leaves its slot at 0 instead of failing
        // class setup.
        try {
            attributionTypes[AttributionType.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[AttributionType.INDIRECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[AttributionType.UNATTRIBUTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[AttributionType.DISABLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$AttributionType = attributionTypes;
        // Same scheme for MessageChannel: IAM maps to 1 and NOTIFICATION to 2.
        int[] messageChannels = new int[MessageChannel.values().length];
        try {
            messageChannels[MessageChannel.IAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            messageChannels[MessageChannel.NOTIFICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$MessageChannel = messageChannels;
    }
}
