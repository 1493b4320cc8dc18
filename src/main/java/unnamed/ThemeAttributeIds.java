/*
 * Holds THEME_ATTRS, a single array of twenty ascending, consecutive int values; code that indexes
 * into it depends on this order.
 */
package unnamed;

public abstract class ThemeAttributeIds {
    public static final int[] THEME_ATTRS = {2130969953, 2130969954, 2130969955, 2130969956, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972};
}
