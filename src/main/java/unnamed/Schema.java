package unnamed;

/**
 * A message schema of the protobuf runtime (protobuf's Schema), as the schema registries cache
 * them; its operations are named by its two flavours, {@link SchemaContract} and {@link MessageOps}.
 */
public interface Schema {
}
