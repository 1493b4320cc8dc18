package unnamed;

import androidx.compose.ui.node.ComposeUiNode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * What an inlined Compose Layout call gives its node (ComposeUiNode's companion): the node
 * factory, the setters of measure policy, composition locals, composite key hash and modifier,
 * and KEY_HASH_UPDATER, the check run on the node on every composition
 * (ApplyOnDeactivatedNodeAssertion).
 */
public final class ComposeSlotTable {
    private ComposeSlotTable() {
    }

    public static final Function0 NODE_FACTORY = ComposeUiNode.Companion.getConstructor();
    public static final Function2 SET_POLICY = ComposeUiNode.Companion.getSetMeasurePolicy();
    public static final Function2 SET_LOCALS = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
    public static final Function2 SET_KEY_HASH = ComposeUiNode.Companion.getSetCompositeKeyHash();
    public static final Function1 KEY_HASH_UPDATER = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
    public static final Function2 SET_MODIFIER = ComposeUiNode.Companion.getSetModifier();
}
