package com.renroza.liquidglass.widgets.helper;

import android.graphics.drawable.Drawable;

/**
 * One entry of the photo screen's shape list: the shape index that is stored for the widget, its
 * name and its picture.
 */
public class Shape {
    public final int id;
    public final String name;
    public final Drawable drawable;

    public Shape(int id, String name, Drawable drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }
}
