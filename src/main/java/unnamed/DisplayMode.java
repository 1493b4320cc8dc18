/*
 * Two display modes, ALWAYS and LAST, with no behaviour attached here.
 */
package unnamed;

public enum DisplayMode {
    ALWAYS,

    LAST
}
