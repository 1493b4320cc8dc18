/*
 * Paints a sub-region of a bitmap scaled to the draw area, with adjustable alpha, color filter and
 * filter quality. The constructor checks the packed source size against the bitmap, `onDraw`
 * rounds the scope's size to whole pixels and hands everything to `Session.drawImage`, and
 * equality, hashing and text output cover the image, size and filter quality.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapPainter extends PainterBase {
    public final BitmapImage image;
    public final long srcSize;
    public int filterQuality;
    /**
     * Intrinsic size; holds the same packed value as srcSize.
     */
    public final long h;
    /**
     * Alpha, starting at 1.0 and replaced by setAlpha.
     */
    public float i;
    /**
     * Color filter, null until setColorFilter is called.
     */
    public ActionHandler2 j;

    public BitmapPainter(BitmapImage image, long srcSize) {
        int height;
        this.image = image;
        this.srcSize = srcSize;
        this.filterQuality = 1;
        // srcSize packs width in the high 32 bits and height in the low 32, e.g. (100L << 32) | 50
        // means 100 by 50.
        int width = (int) (srcSize >> 32);
        if (width >= 0 && (height = (int) (srcSize & 4294967295L)) >= 0 && width <= image.bitmap.getWidth() && height <= image.bitmap.getHeight()) {
            this.h = srcSize;
            this.i = 1.0f;
            return;
        }
        // Reached when either dimension is negative or larger than the bitmap; the `throw null`
        // after it stops construction from completing normally.
        KotlinPreconditions.h("Failed requirement.");
        throw null;
    }

    @Override
    public final void setAlpha(float alpha) {
        this.i = alpha;
    }

    @Override
    public final void setColorFilter(ActionHandler2 colorFilter) {
        this.j = colorFilter;
    }

    @Override
    public final long intrinsicSize() {
        return WorkUtils.toSize(this.h);
    }

    @Override
    public final void onDraw(DrawScope drawScope) {
        Session session = drawScope.drawParams;
        // The scope size holds two float bit patterns; each is rounded and repacked as integers,
        // e.g. 10.6 by 20.2 becomes 11 by 20.
        long m = ((long) Math.round(Float.intBitsToFloat((int) (session.getSize() >> 32))) << 32) | (Math.round(Float.intBitsToFloat((int) (session.getSize() & 4294967295L))) & 4294967295L);
        float f = this.i;
        ActionHandler2 colorFilter2 = this.j;
        int i = this.filterQuality;
        Session.drawImage(drawScope, this.image, this.srcSize, m, f, colorFilter2, i, 328);
    }

    /**
     * Alpha and color filter are not compared, so painters differing only in those are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BitmapPainter) {
                BitmapPainter painter = (BitmapPainter) o;
                if (Intrinsics.areEqual(this.image, painter.image)) {
                    // The source offset is fixed at zero on both sides, so this check always
                    // passes.
                    if (OffsetEquality.equalsOffset(0L, 0L)) {
                        if (SizeEquality.equalsSize(this.srcSize, painter.srcSize)) {
                            int i = this.filterQuality;
                            if (i != painter.filterQuality) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes in the same fields that equals compares, with zero standing in for the fixed
        // offset.
        int a = WidgetHelpers.hashWithLong(WidgetHelpers.hashWithLong(this.image.hashCode() * 31, 0L, 31), this.srcSize, 31) + this.filterQuality;
        return a;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BitmapPainter(image=").append(this.image).append(", srcOffset=");
        sb.append((Object) OffsetEquality.offsetToString(0L));
        sb.append(", srcSize=").append((Object) SizeEquality.sizeToString(this.srcSize));
        sb.append(", filterQuality=");
        int i = this.filterQuality;
        // Quality values 0 to 3 get names; anything else prints Unknown, and the default of 1
        // prints Low.
        sb.append((Object) (i == 0 ? "None" : i == 1 ? "Low" : i == 2 ? "Medium" : i == 3 ? "High" : "Unknown"));
        sb.append(')');
        return sb.toString();
    }
}
