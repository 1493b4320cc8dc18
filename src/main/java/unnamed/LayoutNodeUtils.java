/*
 * Holds a default spec built once at class load from ConstraintUtils.defaultDensity(), and
 * requireOwner, which returns a node's owner or throws when it is detached.
 */
package unnamed;

public abstract class LayoutNodeUtils {
    public static final Request3 defaultSpec;

    static {
        defaultSpec =
            ConstraintUtils.defaultDensity();
    }
    public static final OwnerRef requireOwner(LayoutNodeHolder node) {
        OwnerRef owner = node.owner;
        if (owner == null) {
            throw WidgetUtils.illegalState("LayoutNode should be attached to an owner");
        }
        return owner;
    }
}
