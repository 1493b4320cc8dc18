/*
 * Maps each InfluenceType ordinal to a switch case number: DIRECT to 1, INDIRECT to 2, and any
 * other constant to 0.
 */
package unnamed;

import com.onesignal.session.internal.influence.InfluenceType;

public abstract class RouteModeMap {
    public static final int[] $SwitchMap$unnamed$LinkType;

    static {
        int[] is = new int[InfluenceType.values().length];
        // Catching NoSuchFieldError leaves a slot at 0 when the enum lacks that constant, instead
        // of failing class initialisation.
        try {
            is[InfluenceType.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[InfluenceType.INDIRECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$LinkType = is;
    }
}
