/*
 * Builds two lookup tables at class load that map enum ordinals to case numbers starting at 1, one
 * for influence types and one for influence channels, so switches can branch on the number. Any
 * slot left unassigned stays 0.
 */
package unnamed;

import com.onesignal.session.internal.influence.InfluenceChannel;
import com.onesignal.session.internal.influence.InfluenceType;

// Switch tables mapping enum constants to case labels.
public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$unnamed$AttributionType;
    public static final int[] $SwitchMap$unnamed$MessageChannel;

    static {
        int[] attributionTypes = new int[InfluenceType.values().length];
        // Each assignment is guarded, so a constant missing at run time leaves its slot 0 instead
        // of failing class initialization.
        try {
            attributionTypes[InfluenceType.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[InfluenceType.INDIRECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[InfluenceType.UNATTRIBUTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            attributionTypes[InfluenceType.DISABLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$AttributionType = attributionTypes;
        // Sized from the channel enum's current constants, so every ordinal indexes inside the
        // array.
        int[] messageChannels = new int[InfluenceChannel.values().length];
        try {
            messageChannels[InfluenceChannel.IAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            messageChannels[InfluenceChannel.NOTIFICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$MessageChannel = messageChannels;
    }
}
