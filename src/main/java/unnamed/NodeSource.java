package unnamed;

/**
 * The value a ConstantHolder node carries for the nodes that find it by its key.
 */
public interface NodeSource {
}
