package unnamed;

/**
 * Reads a slot table (Compose SlotReader): g is the current group, i the end of the group the
 * reader is in.
 */
public abstract class SlotReaderBase {
    public int g;
    public int i;
}
