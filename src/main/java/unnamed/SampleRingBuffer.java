/*
 * Keeps the newest 64 value/time samples in parallel circular arrays. A time earlier than the
 * newest stored one is rejected, and a repeated time overwrites that sample's value.
 */
package unnamed;

public final class SampleRingBuffer {
    public final long[] times = new long[64];
    public int head;
    public int size;
    public final float[] values = new float[64];
    public long lastTime = -1;

    public final void addSample(float value, long time) {
        if (this.lastTime >= 0 && (time < this.lastTime)) {
            return;
        }
        if (this.size > 0) {
            // Index of the newest sample, wrapping below zero: head 0 gives (0 + 64 - 1) % 64 =
            // 63.
            int tailIndex = ((this.head + this.times.length) - 1) % this.times.length;
            if (time < this.times[tailIndex]) {
                return;
            } else if (time == this.times[tailIndex]) {
                this.values[tailIndex] = value;
                return;
            }
        }
        this.times[this.head] = time;
        this.values[this.head] = value;
        this.head = (this.head + 1) % this.times.length;
        // Once full, size stays 64 and each write overwrites the oldest sample.
        if (this.size < this.times.length) {
            this.size++;
        }
    }
}
