package unnamed;

/** Refreshes its state when a broadcast arrives ({@link MultiplexReceiver} type 0). */
public interface Refresher {
    void refresh();
}
