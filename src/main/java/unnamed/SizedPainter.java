/*
 * Keeps a packed size and a packed constraint value. Whenever either is set to a different value,
 * it recomputes the clamped width and height and the centering offset. Subclasses supply the
 * drawing and the intrinsic size.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class SizedPainter {
    public long alignment;
    public int height;
    public long size;
    public long offset = 0;
    public int width;

    public SizedPainter() {
        this.size = 0L;
        this.alignment = 0L;
        // The constraints start as UnspecifiedSize.VALUE, not 0.
        long j = UnspecifiedSize.VALUE;
        this.alignment = j;
    }

    public int getHeight() {
        // The size packs width into the high 32 bits and height into the low 32 bits; the mask
        // keeps the height.
        return (int) (this.size & 4294967295L);
    }

    public int getWidth() {
        return (int) (this.size >> 32);
    }

    public abstract void drawPainter(long j, float f, Function1 function1);

    public abstract Object getIntrinsicSize();

    // Clamps the size into the constraints; the offset is half the difference between clamped and original size
    public final void recomputeLayout() {
        this.width = ImageUtils.clamp((int) (this.size >> 32), SizeUtils.minWidth(this.alignment), SizeUtils.maxWidth(this.alignment));
        int m = ImageUtils.clamp((int) (this.size & 4294967295L), SizeUtils.minHeight(this.alignment), SizeUtils.maxHeight(this.alignment));
        this.height = m;
        long size = this.size;
        // Example: size 100x60 clamped to 80x60 gives x offset (80-100)/2 = -10 and y offset 0.
        // The negative x is masked to 32 bits before it is shifted into the high half.
        this.offset = (((m - ((int) (size & 4294967295L))) / 2) & 4294967295L) | ((((this.width - ((int) (size >> 32))) / 2) & 4294967295L) << 32);
    }

    public final void setAlignment(long j) {
        if (SizeUtils.areEqual(this.alignment, j)) {
            return;
        }
        this.alignment = j;
        recomputeLayout();
    }

    public final void setSize(long j) {
        if (SizeEquality.areEqual(this.size, j)) {
            return;
        }
        this.size = j;
        recomputeLayout();
    }
}
