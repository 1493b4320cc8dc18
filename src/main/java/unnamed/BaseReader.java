package unnamed;

/**
 * Adds no members of its own; all behaviour comes from IncubatingApiSupport.
 */
public abstract class BaseReader extends IncubatingApiSupport {}
