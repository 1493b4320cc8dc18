/*
 * Holds a static int table sized by WidgetUtils.createArray(3), with slot 0 set to 1.
 */
package unnamed;

public abstract class EnumSwitchMap {
    public static final int[] ordinalMap = new int[WidgetUtils.createArray(3).length];
    static {
        try {
            ordinalMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
