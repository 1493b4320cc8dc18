package unnamed;

/**
 * A section of a sectioned profile file (ProfileInstaller's WritableFileSection): its type (1 dex
 * files, 2 extra descriptors, 3 classes, 4 methods, 5 aggregation count), its bytes, and whether
 * they are written compressed.
 */
public final class ProfileSection {
    public final int type;
    public final byte[] contents;
    public final boolean compress;

    public ProfileSection(int type, byte[] contents, boolean compress) {
        this.type = type;
        this.contents = contents;
        this.compress = compress;
    }
}
