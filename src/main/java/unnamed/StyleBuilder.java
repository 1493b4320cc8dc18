package unnamed;

/**
 * What a style reader builds: the foreground and background colours it read, and whether the
 * defaults were applied to it.
 */
public final class StyleBuilder {
    public boolean defaultsApplied;
    public int foregroundColor;
    public int backgroundColor;
}
