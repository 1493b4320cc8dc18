package unnamed;

/**
 * A token naming the composition a deferred value belongs to (obfuscated); a
 * {@link DeferredValueProvider} built with one does not keep it.
 */
public interface CompositionToken {
}
