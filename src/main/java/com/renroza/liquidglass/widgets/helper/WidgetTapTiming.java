package com.renroza.liquidglass.widgets.helper;

/**
 * Timing for delayed single tap actions on transparent interaction widgets.
 */
public final class WidgetTapTiming {

    /**
     * Window used to distinguish a single tap from a double tap.
     */
    public static final int DOUBLE_TAP_WINDOW_MS = 500;

    /**
     * Constants only. The private constructor blocks instances.
     */
    private WidgetTapTiming() {
    }
}
