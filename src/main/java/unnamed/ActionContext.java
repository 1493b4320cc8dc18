package unnamed;

/**
 * Context in which ActionHandler.process runs its block.
 */
public interface ActionContext {
}
