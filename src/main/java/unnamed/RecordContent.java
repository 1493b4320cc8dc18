package unnamed;

/**
 * Content of a CopyableSpan record.
 */
public interface RecordContent {
}
