package unnamed;

/**
 * A pool of byte buffers of one size (OpenTelemetry's MarshalerContext id pools: 16 bytes for
 * trace ids, 8 for span ids), kept by {@link SlotTable2}.
 */
public final class SlotPool {
    public final int size;

    public SlotPool(int size) {
        this.size = size;
    }
}
