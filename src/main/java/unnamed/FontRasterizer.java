package unnamed;

import java.nio.ByteBuffer;

/**
 * An emoji that a font draws (emoji2's TypefaceEmojiRasterizer): the index of its item in the
 * metadata of repo, whose font draws it. The metadata item gives its size and the code points of
 * its sequence, which the emoji tree indexes.
 */
public class FontRasterizer {
    public final ChannelHolder repo;
    public final int index;

    public FontRasterizer(ChannelHolder repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** The emoji's MetadataItem table (vtable slots 12 its width, 14 its height, 16 its code points). */
    public TableReader getMetadata() {
        TableReader list = (TableReader) repo.metadataList;
        int listField = list.offset(6);
        int item = list.indirect(list.vectorStart(listField) + index * 4);
        return new TableReader().at((ByteBuffer) list.buffer, item);
    }

    /** The code point at the index of the emoji's sequence. */
    public int codePointAt(int codePointIndex) {
        TableReader item = getMetadata();
        int field = item.offset(16);
        return field == 0 ? 0 : ((ByteBuffer) item.buffer).getInt(item.vectorStart(field) + codePointIndex * 4);
    }
}
