package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The semantics node of a semantics modifier (Compose CoreSemanticsModifierNode): y tells whether
 * it merges its descendants, z whether it clears them, A fills in its properties.
 */
public final class CoreSemanticsNode extends ModifierNodeBase {
    public boolean y;
    public boolean z;
    public Function1 A;

    public CoreSemanticsNode(boolean mergeDescendants, boolean clearingSemantics, Function1 properties) {
        this.y = mergeDescendants;
        this.z = clearingSemantics;
        this.A = properties;
    }
}
