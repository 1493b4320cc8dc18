package unnamed;

public interface EntryProvider {
    d31 getEntryAt(int index);
}
