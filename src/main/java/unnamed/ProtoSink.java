package unnamed;

/**
 * Where a message marshaler ({@link StreamWriter}) writes its fields: the proto writer over the
 * output stream.
 */
public interface ProtoSink {
}
