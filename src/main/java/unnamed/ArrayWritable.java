package unnamed;

public final class ArrayWritable extends xp2 {

    // Stored array: either jb2[] or tp2[]
    public final tp2[] items;

    /**
     * Must match the descriptor given to super, because c() picks the writer by this value.
     */
    public final int kind; // 0 = tp2[], 1 = jb2[]

    public ArrayWritable(final tp2[] items) {
        super(wp2.e(uk.a, items));
        this.kind = 0;
        this.items = items;
    }

    public ArrayWritable(final jb2[] items) {
        super(wp2.e(hb2.a, items));
        this.kind = 1;
        this.items = items;
    }

    @Override
    public void c(final ef4 sink) {
        // Writes with the same descriptor the constructor passed to wp2.e.
        switch (kind) {
            case 0:
                sink.H(uk.a, items);
                break;
            default:
                sink.H(hb2.a, items);
                break;
        }
    }
}
