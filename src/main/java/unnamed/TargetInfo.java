package unnamed;

/**
 * Part of a DataSource record: what the record is about (its target).
 */
public interface TargetInfo {
}
