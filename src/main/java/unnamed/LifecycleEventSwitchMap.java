/*
 * Table from each Lifecycle.Event ordinal to a case number from 1 to 7, so a switch can branch on
 * fixed numbers even if the enum's declaration order changes.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventSwitchMap {
    public static final int[] $SwitchMap$unnamed$we2;

    static {
        // The array is sized to the enum, and any ordinal that is not set stays 0. Each
        // NoSuchFieldError catch lets the table still build when the enum lacks that constant.
        int[] map = new int[Lifecycle.Event.values().length];
        try {
            map[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$we2 = map;
    }
}
