package unnamed;

/**
 * Part of a DataSource record: where the record comes from.
 */
public interface SourceInfo {
}
