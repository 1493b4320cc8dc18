package unnamed;

/**
 * Adds no members of its own; all behaviour comes from g95.
 */
public abstract class BaseReader extends g95 {}
