/*
 * Mutable holder for a category's name, icon resource id and widget count; the count stays 0 until
 * setWidgetCount is called.
 */
package com.renroza.liquidglass.widgets.helper;

public class WidgetCategory {
    private String name;
    private int iconResource;
    private int widgetCount;

    public WidgetCategory(String name, int iconResource) {
        this.name = name;
        this.iconResource = iconResource;
    }

    public String getName() {
        return name;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getWidgetCount() {
        return widgetCount;
    }

    public void setWidgetCount(int widgetCount) {
        this.widgetCount = widgetCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }
}
