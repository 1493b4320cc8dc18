package unnamed;

/**
 * Creates node entries and derives builders by wrapping or keying.
 */
public interface TreeNodeBuilder {

    NodeEntry createEntry(NodeKey key);

    Object resolve(ActionFunction action, Object value);


    public abstract TreeNodeBuilder wrap( TreeNodeBuilder builder );

    public abstract TreeNodeBuilder withKey( NodeKey key );
}
