package unnamed;

/**
 * The emoji metadata list found in an emoji font (emoji2's MetadataList, a FlatBuffers table):
 * buffer is the little-endian view of the font, rootPosition where the table starts, and
 * vtablePosition and vtableSize where its vtable is and how long it is.
 */
public final class DexMetadata {
    public Object buffer;
    public int rootPosition;
    public int vtablePosition;
    public int vtableSize;
}
