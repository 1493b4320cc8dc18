/*
 * Remembers the last scale, offset and packed clip values and reports whether a new set differs.
 * update stores each value that changed and returns true if any did or if pickerState is non-null.
 */
package unnamed;

public final class DrawStateTracker {
    public long packedClip;
    public final ZeroSpec spec;
    public long version;
    public long scale;
    public long offset;

    public DrawStateTracker() {
        ZeroSpec shared = ConstantsHolder.ZERO_SPEC;
        this.spec = new ZeroSpec();
        this.version = 0xFFFFFFFFFFFFFFFFL;
        this.scale = 0L;
        this.offset = 0L;
    }

    public final boolean update(long offset, long scale, float[] pickerState, int clip, int topRadius) {
        boolean changed;
        if(!PackedValues.areEqual(scale, this.scale)) {
            this.scale = scale;
            changed = true;
        }
        else {
            changed = false;
        }
        if(!PackedValues.areEqual(offset, this.offset)) {
            this.offset = offset;
            changed = true;
        }

        // A non-null pickerState forces a true result without being stored.
        if(pickerState != null) {
            changed = true;
        }

        // clip fills the high 32 bits and topRadius the low 32; the mask keeps a negative
        // topRadius from spilling into the high half, e.g. clip 1 with topRadius -1 packs to
        // 0x00000001FFFFFFFF.
        long value = (((long)clip) << 0x20) | (((long)topRadius) & 0xFFFFFFFFL);
        if(value == this.packedClip) {
            return changed;
        }

        this.packedClip = value;
        return true;
    }
}
