package unnamed;

/**
 * Part of a DataSource record: who the record belongs to.
 */
public interface OwnerInfo {
}
