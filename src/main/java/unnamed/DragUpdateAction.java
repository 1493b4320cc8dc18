package unnamed;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Size;

import kotlin.jvm.functions.Function2;

/**
 * Where on a tab bar its glass effect centres (the clock of LiquidGlassEffect): given the bar's
 * size (a Size) and a pointer offset (an Offset), the middle of the thumb (thumb, at its position
 * in tabs of itemWidth pixels, from the left when ltr and from the right otherwise, shifted as the
 * bar by shift), at the pointer's height.
 */
public final class DragUpdateAction implements Function2 {
    public final boolean ltr;
    public final WallpaperRenderer thumb;
    public final float itemWidth;
    public final ValueHolder2 shift;

    public DragUpdateAction(boolean ltr, WallpaperRenderer thumb, float itemWidth, ValueHolder2 shift) {
        this.ltr = ltr;
        this.thumb = thumb;
        this.itemWidth = itemWidth;
        this.shift = shift;
    }

    @Override
    public Object invoke(Object size, Object offset) {
        float barWidth = Float.intBitsToFloat((int) (((Size) size).getPackedValue() >> 32));
        float position = thumb.getPosition();
        float left = ltr ? position * itemWidth : barWidth - (position + 1.0f) * itemWidth;
        float x = left + itemWidth / 2.0f + ScopeHelpers.wrap(shift);
        float y = Float.intBitsToFloat((int) ((Offset) offset).getPackedValue());
        return ComposeInterop.boxOffset(ComposeInterop.packFloats(x, y));
    }
}
