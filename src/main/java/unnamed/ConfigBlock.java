package unnamed;

/**
 * Fills in a semantics configuration (a SemanticsPropertyReceiver block).
 */
public interface ConfigBlock {
    void invoke(SemanticsConfig config);
}
