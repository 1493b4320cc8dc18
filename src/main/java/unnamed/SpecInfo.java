package unnamed;

/**
 * Part of a DataSource record: the specification the record follows.
 */
public interface SpecInfo {
}
