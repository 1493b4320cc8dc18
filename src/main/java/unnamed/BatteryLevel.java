package unnamed;

/**
 * The battery reading of one Bluetooth accessory (earbuds): level is the charge in percent, or -1
 * when no reading is available. name is the device name or a short status text such as
 * "No Earbuds"; it is null when the reading was made without one.
 */
public final class BatteryLevel {
    public final int level;
    public final String name;

    public BatteryLevel(int level) {
        this(level, null);
    }

    public BatteryLevel(int level, String name) {
        this.level = level;
        this.name = name;
    }

    /**
     * As the key of a marshaler's memo slot (SlotTable2.getOrCreate; OpenTelemetry's
     * MarshalerContext.Key): the slot index, one per key made with the no-argument constructor.
     */
    public int key;

    public BatteryLevel() {
        this(-1, null);
        this.key = SlotTable2.idCounter.getAndIncrement();
    }
}
