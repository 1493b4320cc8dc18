package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

/**
 * Reads the content-area size of an app widget from its options {@link Bundle}.
 *
 * <p>The max height is preferred over the min height; a value of 0 or less
 * counts as unknown and yields the given fallback.
 */
public final class WidgetSize {

    private WidgetSize() {
    }

    /** Usable widget height, or 0 when unknown. */
    public static int height(Bundle opts) {
        return height(opts, 0);
    }

    /** Usable widget height; uses {@code fallback} when unknown. */
    public static int height(Bundle opts, int fallback) {
        if (opts != null) {
            int h = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
            // Missing keys read as 0, so an absent or non-positive max height falls through to the
            // min height.
            if (h <= 0) {
                h = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            }
            if (h > 0) {
                return h;
            }
        }
        return fallback;
    }

    /** Usable widget width, or 0 when unknown. */
    public static int width(Bundle opts) {
        return width(opts, 0);
    }

    /** Usable widget width; uses {@code fallback} when unknown. */
    public static int width(Bundle opts, int fallback) {
        if (opts != null) {
            // Unlike height, only the min width is read. A missing or non-positive value returns
            // the fallback.
            int w = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            if (w > 0) {
                return w;
            }
        }
        return fallback;
    }
}
