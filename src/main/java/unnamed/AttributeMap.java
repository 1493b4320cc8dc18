package unnamed;

/**
 * Part of a DataSource record: the attributes the record carries, by key.
 */
public interface AttributeMap {
}
