package unnamed;

/** Handles the extensions of extendable messages for a schema (protobuf's ExtensionSchema). */
public class ExtensionHandler {
}
