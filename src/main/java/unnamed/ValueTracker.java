/*
 * Records the latest pair passed to update and keeps a min/max range from it, swapping the roles
 * when reversed. Integer.MIN_VALUE in either argument leaves that bound unchanged.
 */
package unnamed;

public final class ValueTracker {
    public boolean hasValue;
    public int lastFirst;
    public int lastSecond;
    public int maxValue;
    public int minValue;
    public int rangeEnd;
    public int rangeStart;
    public boolean reversed;

    public ValueTracker() {
    }

    public final void update(int first, int second) {
        this.lastFirst = first;
        this.lastSecond = second;
        this.hasValue = true;
        // When reversed, second sets minValue and first sets maxValue. For example, update(10, 3)
        // gives min 3 and max 10.
        if (this.reversed) {
            if (second != Integer.MIN_VALUE) {
                this.minValue = second;
            }
            if (first != Integer.MIN_VALUE) {
                this.maxValue = first;
                return;
            }
            return;
        }
        if (first != Integer.MIN_VALUE) {
            this.minValue = first;
        }
        if (second != Integer.MIN_VALUE) {
            this.maxValue = second;
        }
    }
}
