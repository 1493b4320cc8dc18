package unnamed;

/**
 * Part of a DataSource record: the status the record reports.
 */
public interface StatusInfo {
}
