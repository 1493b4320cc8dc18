package unnamed;

/**
 * Static helpers of the Compose runtime and kotlinx.coroutines that R8 merged into one class;
 * ForwardingLayoutNode extends it only to share it, and the stack-trace frame of a composition
 * takes its source info under this name.
 */
public abstract class BinaryIo {
}
