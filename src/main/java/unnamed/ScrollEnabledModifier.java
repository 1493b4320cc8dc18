/*
 * Semantics modifier that carries a merge flag and a configuration callback, and creates or
 * updates a CoreSemanticsNode from them.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ScrollEnabledModifier extends ModifierFactory implements SemanticsModifier {
    public final boolean scrollEnabled;
    public final Function1 configure;

    public ScrollEnabledModifier(Function1 configure, boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        this.configure = configure;
    }

    /**
     * Sets mergeDescendants before configure runs, so configure sees the flag and can still
     * overwrite it.
     */
    @Override public final SemanticsConfig d() {
        SemanticsConfig semanticsNode = new SemanticsConfig();
        semanticsNode.mergeDescendants = this.scrollEnabled;
        this.configure.invoke(semanticsNode);
        return semanticsNode;
    }

    @Override public final ModifierNodeBase createNode() {
        return new CoreSemanticsNode(this.scrollEnabled, false, this.configure);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrollEnabledModifier)) {
            return false;
        }
        ScrollEnabledModifier that = (ScrollEnabledModifier) other;
        // Compares configure by reference, so two separately created but equivalent lambdas count
        // as different modifiers.
        return that.scrollEnabled == this.scrollEnabled && this.configure == that.configure;
    }

    @Override public final void updateNode(ModifierNodeBase node) {
        CoreSemanticsNode scrollNode = (CoreSemanticsNode) node;
        scrollNode.y = this.scrollEnabled;
        scrollNode.A = this.configure;
    }

    @Override public final int hashCode() {
        // Matches equals; for example, with scrollEnabled true this is 1231 × 31 = 38161 plus the
        // hash of configure.
        return this.configure.hashCode() + (Boolean.hashCode(this.scrollEnabled) * 31);
    }
}
