package unnamed;

/** One item of a {@link RecordFilter}. */
public final class FilterItem {
}
