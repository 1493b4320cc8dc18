package unnamed;

import android.graphics.Color;

/** One preset of the colour screen: an icon colour on a shape (background) colour. */
public final class ColorPreset {
    public final int iconColor;
    public final int bgColor;

    /** Both colours as "#RRGGBB" text. */
    public ColorPreset(String iconColor, String bgColor) {
        this.iconColor = Color.parseColor(iconColor);
        this.bgColor = Color.parseColor(bgColor);
    }
}
