package unnamed;

/** The marshaler of an entry's own message, with the entry's size (a resource's, say). */
public final class ProtoEntryInfo extends CodedEntry {
    public final EntryMessage entry;

    public ProtoEntryInfo(EntryMessage entry) {
        super(entry.getFormatVersion());
        this.entry = entry;
    }

    public static ProtoEntryInfo of(EntryMessage entry) {
        return new ProtoEntryInfo(entry);
    }

    @Override
    public void writeContent(ProtoSink protoSink) {
        entry.writeContent(protoSink);
    }
}
