/*
 * Provider that can also combine four arbitrary objects into one result.
 */
package unnamed;

public interface QuadFunction extends Provider
{

    public abstract Object combine( Object first, Object second, Object third, Object fourth );
}
