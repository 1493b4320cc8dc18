/*
 * Models one node of a semantics tree built over layout nodes. A node is either real, backed by a
 * layout node, or fake: a child that a real node creates from its role or its first label.
 * Children are found by walking layout children down to the nearest ones whose node chain has kind
 * bit 8. A merging node (merged tree plus mergeDescendants) reports only its merging descendants
 * and folds the configs of the others into a copy of its own config. Parents are found upward the
 * same way, and a fake node answers with the real node that made it. Bounds come from the
 * coordinator of the first active input node in the chain, or from the layout node's outer
 * coordinator when there is none.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import androidx.collection.MutableScatterMap;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import kotlin.collections.EmptyList;

public final class SemanticsNode2 {
    /**
     * Modifier element the node was built from; fake nodes hold a FakeModifier wrapping their
     * config block.
     */
    public final ModifierNodeBase element;
    /**
     * Whether this node belongs to the merged tree; it is handed on to every child and parent node
     * created from here and combined with mergeDescendants in isMergingSemantics.
     */
    public final boolean useMergedTree;
    public final LayoutNodeHolder layoutNode;
    public final SemanticsConfig config;
    public final int semanticsId;
    /**
     * createFakeNode sets this to the creating node; a non-null value makes isFakeNode true and is
     * what findMergingParent returns.
     */
    public SemanticsNode2 parent;

    public SemanticsNode2(ModifierNodeBase element, boolean useMergedTree, LayoutNodeHolder layoutNode, SemanticsConfig config) {
        this.element = element;
        this.useMergedTree = useMergedTree;
        this.layoutNode = layoutNode;
        this.config = config;
        // Real nodes share their layout node's id, and fake nodes get that id plus an offset in
        // createFakeNode.
        this.semanticsId = layoutNode.semanticsId;
    }

    /**
     * Maps option bits onto getChildrenWithOptions. The merged-tree flag is true only when bit 1
     * is set and this node is not itself in the merged tree, and fake nodes are emitted unless bit
     * 2 is set. For options 4 both bits are clear, which gives (false, true).
     */
    public static List getChildren(int options, SemanticsNode2 semanticsNode) {
        return semanticsNode.getChildrenWithOptions(
                (options & 1) != 0 && !semanticsNode.useMergedTree,
                (options & 2) == 0);
    }

    /**
     * Finds the merging parent, then the coordinator of the first active input node in that
     * parent's chain, and measures the argument's bounding box inside that coordinator. When no
     * such node exists, the parent's own call answers, climbing until a node with no merging
     * parent returns EMPTY.
     */
    public final RectBounds localToRootPosition(PointerEvent pointerInputModifierNode) {
        SemanticsNode2 findMergingParent = findMergingParent();
        if (findMergingParent == null) {
            return RectBounds.EMPTY;
        }
        ModifierNodeBase coordinator = findMergingParent.layoutNode.nodeChain.head;
        // Bit 8 of the head's aggregate kind set gates the whole search; when it is clear, nothing
        // is searched and node ends null.
        int inputNodeMask = coordinator.aggregateChildKindSet & 8;
        PointerEvent pointerInputModifierNode2 = null;
        ModifierNodeBase node;
        // Depth-first search through the node chain and its delegates for the first active input node.
        coordinatorLoop:
        {
            if (inputNodeMask != 0) {
                for (; coordinator != null; coordinator = coordinator.child) {
                    if ((coordinator.kindSet & 8) != 0) {
                        node = coordinator;
                        NodeVector backwardsNodeDiffs = null;
                        while (node != null) {
                            // An input node ends the search only when it is active; an inactive
                            // one falls through to the pop below.
                            if (node instanceof InputNode) {
                                if (((InputNode) node).isActive()) {
                                    break coordinatorLoop;
                                }
                            } else if ((node.kindSet & 8) != 0 && node instanceof DelegatingNode) {
                                ModifierNodeBase child = ((DelegatingNode) node).delegate;
                                int count = 0;
                                for (; child != null; child = child.child) {
                                    if ((child.kindSet & 8) != 0) {
                                        // The first match is followed directly. From the second
                                        // match on, the held node and each further match go onto a
                                        // 16-slot vector created on first need, to be popped
                                        // later.
                                        if (++count == 1) {
                                            node = child;
                                        } else {
                                            if (backwardsNodeDiffs == null) {
                                                backwardsNodeDiffs = new NodeVector(new ModifierNodeBase[16]);
                                            }
                                            if (node != null) {
                                                backwardsNodeDiffs.add(node);
                                                node = null;
                                            }
                                            backwardsNodeDiffs.add(child);
                                        }
                                    }
                                }
                                // With exactly one match, the loop continues on that child without
                                // touching the vector.
                                if (count == 1) {
                                    continue;
                                }
                            }
                            // With no descent possible, or several matches queued, the next
                            // pending node is taken from the vector.
                            node = LocationStoreProvider.popOrNull(backwardsNodeDiffs);
                        }
                    }
                    // Once the current chain node's aggregate set lacks bit 8, later chain nodes
                    // are not visited.
                    if ((coordinator.aggregateChildKindSet & 8) == 0) {
                        break;
                    }
                }
            }
            // Reached only when nothing matched or bit 8 was absent, so node is cleared before the
            // cast; the labeled break skips this line and keeps the found node.
            node = null;
        }
        InputNode nodeCoordinater = (InputNode) node;
        if (nodeCoordinater != null) {
            pointerInputModifierNode2 = LocationStoreProvider.requireCoordinator(nodeCoordinater, 8);
        }
        // Without a coordinator, the merging parent repeats the search one level higher.
        if (pointerInputModifierNode2 == null) {
            return findMergingParent.localToRootPosition(pointerInputModifierNode);
        } else {
            return pointerInputModifierNode2.localBoundingBoxOf(pointerInputModifierNode, true);
        }
    }

    /**
     * Builds a child that exists only in the semantics tree, never in the merged tree, on a new
     * layout holder. For semanticsId 5, the role node gets id 1000000005 and the label node (null
     * role) gets 2000000005.
     */
    public final SemanticsNode2 createFakeNode(Role roleInfo, ConfigBlock block) {
        SemanticsConfig builder = new SemanticsConfig();
        builder.mergeDescendants = false;
        builder.clearingSemantics = false;
        // The block runs after both flags are cleared, so it can still set them.
        block.invoke(builder);
        // The offset keeps fake node ids apart from the ids of real nodes.
        SemanticsNode2 semanticsNode =
                new SemanticsNode2(
                        new FakeModifier(block),
                        false,
                        new LayoutNodeHolder(
                                this.semanticsId + (roleInfo != null ? 1000000000 : 2000000000), true),
                        builder);
        // Linking the parent is what makes the node fake: isFakeNode becomes true,
        // findMergingParent returns this node, and getCoordinator borrows this node's coordinator.
        semanticsNode.parent = this;
        return semanticsNode;
    }

    /**
     * Walks layout children depth-first in order. Attached, non-deactivated children whose chain
     * has kind bit 8 become semantics nodes. Other such children are looked through, so their own
     * children are considered. Detached or deactivated children are skipped along with their
     * subtrees.
     */
    public final void collectMergedChildren(LayoutNodeHolder layoutNode, ArrayList result) {
        NodeVector children = layoutNode.getChildNodes();
        Object[] nodes = children.content;
        int count = children.size;
        for (int i = 0; i < count; i++) {
            LayoutNodeHolder childNode = (LayoutNodeHolder) nodes[i];
            if (childNode.isAttached() && !childNode.deactivated) {
                if (childNode.nodeChain.has(8)) {
                    result.add(ResultUtils.semanticsNodeOf(childNode, this.useMergedTree));
                } else {
                    collectMergedChildren(childNode, result);
                }
            }
        }
    }

    /**
     * Fake nodes have no layout of their own, so they use the merging parent's coordinator, or
     * null when there is no parent.
     */
    public final PointerEvent getCoordinator() {
        if (isFakeNode()) {
            SemanticsNode2 parent = findMergingParent();
            if (parent != null) {
                return parent.getCoordinator();
            }
            return null;
        }
        // Real nodes prefer the coordinator of their chosen semantics modifier and fall back to
        // the layout node's outer coordinator.
        InputNode modifier = findSemanticsModifier();
        if (modifier != null) {
            return LocationStoreProvider.requireCoordinator(modifier, 8);
        }
        return this.layoutNode.nodeChain.outerCoordinator;
    }

    /**
     * Uses result as a work list. The direct children appended by this call are sorted: merging
     * ones go to resultMerging, and non-clearing ones are searched recursively, so nodes below a
     * merging or clearing child are never reached. endIndex is fixed before the loop because
     * recursion appends past it.
     */
    public final void collectMergingChildren(ArrayList result, ArrayList resultMerging) {
        int startIndex = result.size();
        collectFakeNodes(result, false);
        int endIndex = result.size();
        for (int i = startIndex; i < endIndex; i++) {
            SemanticsNode2 childNode = (SemanticsNode2) result.get(i);
            if (childNode.isMergingSemantics()) {
                resultMerging.add(childNode);
            } else if (!childNode.config.clearingSemantics) {
                childNode.collectMergingChildren(result, resultMerging);
            }
        }
    }

    /**
     * Picks the input node whose coordinator stands for this node, using the same depth-first,
     * bit-8-gated walk as localToRootPosition.
     */
    public final InputNode findSemanticsModifier() {
        boolean mergeDescendants = this.config.mergeDescendants;
        InputNode bestCandidate = null;
        LayoutNodeHolder layoutNode = this.layoutNode;
        if (!mergeDescendants) {
            // Without merging, the first active input node is taken.
            ModifierNodeBase coordinator = layoutNode.nodeChain.head;
            if ((coordinator.aggregateChildKindSet & 8) != 0) {
                for (; coordinator != null; coordinator = coordinator.child) {
                    if ((coordinator.kindSet & 8) != 0) {
                        ModifierNodeBase modifierNode = coordinator;
                        NodeVector backwardsNodeDiffs = null;
                        while (modifierNode != null) {
                            if (modifierNode instanceof InputNode) {
                                if (((InputNode) modifierNode).isActive()) {
                                    return (InputNode) modifierNode;
                                }
                            } else if ((modifierNode.kindSet & 8) != 0 && modifierNode instanceof DelegatingNode) {
                                ModifierNodeBase child = ((DelegatingNode) modifierNode).delegate;
                                int count = 0;
                                for (; child != null; child = child.child) {
                                    if ((child.kindSet & 8) != 0) {
                                        if (++count == 1) {
                                            modifierNode = child;
                                        } else {
                                            if (backwardsNodeDiffs == null) {
                                                backwardsNodeDiffs = new NodeVector(new ModifierNodeBase[16]);
                                            }
                                            if (modifierNode != null) {
                                                backwardsNodeDiffs.add(modifierNode);
                                                modifierNode = null;
                                            }
                                            backwardsNodeDiffs.add(child);
                                        }
                                    }
                                }
                                if (count == 1) {
                                    continue;
                                }
                            }
                            modifierNode = LocationStoreProvider.popOrNull(backwardsNodeDiffs);
                        }
                    }
                    if ((coordinator.aggregateChildKindSet & 8) == 0) {
                        break;
                    }
                }
            }
            return null;
        }
        // With merging, a node that merges descendants wins; otherwise the first active one.
        ModifierNodeBase coordinator = layoutNode.nodeChain.head;
        if ((coordinator.aggregateChildKindSet & 8) == 0) {
            return null;
        }
        for (; coordinator != null; coordinator = coordinator.child) {
            if ((coordinator.kindSet & 8) != 0) {
                ModifierNodeBase current = coordinator;
                NodeVector backwardsNodeDiffs = null;
                while (current != null) {
                    if (current instanceof InputNode) {
                        InputNode inputNode = (InputNode) current;
                        if (inputNode.isActive()) {
                            // A node that merges descendants returns at once, even after an
                            // earlier active node; otherwise the first active node seen is kept as
                            // the fallback.
                            if (inputNode.mergesDescendants()) {
                                return inputNode;
                            }
                            if (bestCandidate == null) {
                                bestCandidate = inputNode;
                            }
                        }
                    } else if ((current.kindSet & 8) != 0 && current instanceof DelegatingNode) {
                        ModifierNodeBase child = ((DelegatingNode) current).delegate;
                        int count = 0;
                        for (; child != null; child = child.child) {
                            if ((child.kindSet & 8) != 0) {
                                if (++count == 1) {
                                    current = child;
                                } else {
                                    if (backwardsNodeDiffs == null) {
                                        backwardsNodeDiffs = new NodeVector(new ModifierNodeBase[16]);
                                    }
                                    if (current != null) {
                                        backwardsNodeDiffs.add(current);
                                        current = null;
                                    }
                                    backwardsNodeDiffs.add(child);
                                }
                            }
                        }
                        if (count == 1) {
                            continue;
                        }
                    }
                    current = LocationStoreProvider.popOrNull(backwardsNodeDiffs);
                }
            }
            if ((coordinator.aggregateChildKindSet & 8) == 0) {
                break;
            }
        }
        return bestCandidate;
    }

    /**
     * Measured against the coordinator's root, and only when the coordinator's tail is attached; a
     * missing or detached coordinator gives EMPTY.
     */
    public final RectBounds getBoundsInRoot() {
        PointerEvent nodes = getCoordinator();
        if (nodes != null) {
            PointerEvent a11y = nodes.getTail().isAttached ? nodes : null;
            if (a11y != null) {
                return CoroutineBuilder.rootOf(a11y).localBoundingBoxOf(a11y, true);
            }
        }
        return RectBounds.EMPTY;
    }

    /**
     * Same checks as getBoundsInRoot, but the box is measured against the window through
     * windowBoundsOf.
     */
    public final RectBounds getBoundsInWindow() {
        PointerEvent nodes = getCoordinator();
        if (nodes != null) {
            PointerEvent a11y = nodes.getTail().isAttached ? nodes : null;
            if (a11y != null) {
                return CoroutineBuilder.windowBoundsOf(a11y, true);
            }
        }
        return RectBounds.EMPTY;
    }

    /**
     * A clearing node outside the merged tree has no children. A merging node returns only its
     * merging descendants and discards the work list, so emitFakeNodes applies only to non-merging
     * nodes.
     */
    public final List getChildrenWithOptions(boolean useMergedTree, boolean emitFakeNodes) {
        if (!useMergedTree && this.config.clearingSemantics) {
            return EmptyList.INSTANCE;
        }
        ArrayList result = new ArrayList();
        if (isMergingSemantics()) {
            ArrayList tmpList = new ArrayList();
            collectMergingChildren(result, tmpList);
            return tmpList;
        }
        return collectFakeNodes(result, emitFakeNodes);
    }

    public final SemanticsConfig getMergedConfig() {
        boolean mergingSemantics = isMergingSemantics();
        SemanticsConfig config = this.config;
        if (mergingSemantics) {
            // The merge works on a copy so this node's own config stays unchanged; non-merging
            // nodes return their config itself.
            SemanticsConfig old = config.copy();
            mergeConfigsInto(new ArrayList(), old);
            return old;
        }
        return config;
    }

    /**
     * Fake nodes answer with their creator. Otherwise, in the merged tree, the nearest layout
     * ancestor whose config merges descendants wins. Failing that, or outside the merged tree, the
     * nearest ancestor whose chain has kind bit 8 is used. The found layout node is wrapped
     * through ResultUtils.semanticsNodeOf.
     */
    public final SemanticsNode2 findMergingParent() {
        SemanticsNode2 parent = this.parent;
        if (parent != null) {
            return parent;
        }
        LayoutNodeHolder layoutNode = this.layoutNode;
        boolean useMergedTree = this.useMergedTree;
        LayoutNodeHolder p = null;
        if (useMergedTree) {
            LayoutNodeHolder treeParent = layoutNode.getParent();
            while (true) {
                if (treeParent == null) {
                    break;
                }
                SemanticsConfig config = treeParent.getSemanticsConfig();
                if (config == null || !config.mergeDescendants) {
                    treeParent = treeParent.getParent();
                } else {
                    p = treeParent;
                    break;
                }
            }
        }
        if (p == null) {
            LayoutNodeHolder treeParent = layoutNode.getParent();
            while (true) {
                if (treeParent == null) {
                    break;
                }
                if (treeParent.nodeChain.has(8)) {
                    p = treeParent;
                    break;
                }
                treeParent = treeParent.getParent();
            }
        }
        if (p == null) {
            return null;
        }
        return ResultUtils.semanticsNodeOf(p, useMergedTree);
    }

    /**
     * With no semantics modifier, the outer coordinator's bounds are used. Otherwise boundsOf runs
     * on the modifier's node, and its second argument tells whether the config holds boundsKey.
     */
    public final RectBounds getModifierBounds() {
        InputNode modifier = findSemanticsModifier();
        if (modifier == null) {
            return this.layoutNode.nodeChain.outerCoordinator.getBounds();
        }
        ModifierNodeBase modifierNode = ((ModifierNodeBase) modifier).node;
        SemanticsPropertyKey key = ModifierKeys.boundsKey;
        MutableScatterMap a11y = this.config.properties;
        Object g = a11y.get(key);
        return ConstraintUtils.boundsOf(modifierNode, g != null, true);
    }

    public final SemanticsConfig getConfig() {
        return this.config;
    }

    public final boolean isFakeNode() {
        return this.parent != null;
    }

    /**
     * Both flags are required, so a merging config outside the merged tree behaves like a plain
     * node.
     */
    public final boolean isMergingSemantics() {
        return this.useMergedTree && this.config.mergeDescendants;
    }

    /**
     * A leaf is a real node with no semantics children under options 4 and no ancestor whose
     * config merges descendants. The loop leaves treeParent null only when it runs out of
     * ancestors.
     */
    public final boolean isUnmergedLeaf() {
        if (!isFakeNode() && getChildren(4, this).isEmpty()) {
            LayoutNodeHolder treeParent = this.layoutNode.getParent();
            while (true) {
                if (treeParent != null) {
                    SemanticsConfig config = treeParent.getSemanticsConfig();
                    if (config == null || !config.mergeDescendants) {
                        treeParent = treeParent.getParent();
                        continue;
                    }
                    break;
                }
                break;
            }
            return treeParent == null;
        }
        return false;
    }

    /**
     * Folds into builder the configs of non-merging descendants, each before its own descendants.
     * Merging descendants keep their configs and subtrees to themselves, and a clearing node adds
     * nothing from below it. mergedNodesList doubles as the work list.
     */
    public final void mergeConfigsInto(ArrayList mergedNodesList, SemanticsConfig builder) {
        if (!this.config.clearingSemantics) {
            int startIndex = mergedNodesList.size();
            collectFakeNodes(mergedNodesList, false);
            int endIndex = mergedNodesList.size();
            for (int i = startIndex; i < endIndex; i++) {
                SemanticsNode2 mergedNode = (SemanticsNode2) mergedNodesList.get(i);
                if (!mergedNode.isMergingSemantics()) {
                    builder.mergeFrom(mergedNode.config);
                    mergedNode.mergeConfigsInto(mergedNodesList, builder);
                }
            }
        }
    }

    /**
     * Fake nodes have no children and get the shared empty list. Real nodes append their semantics
     * children. When asked, a merging node with at least one child also gets a fake role node at
     * the end and a fake node for its first label at index 0.
     */
    public final List collectFakeNodes(ArrayList result, boolean includeFakeNodes) {
        if (isFakeNode()) {
            return EmptyList.INSTANCE;
        }
        collectMergedChildren(this.layoutNode, result);
        if (includeFakeNodes) {
            SemanticsConfig config = this.config;
            MutableScatterMap a11y = config.properties;
            Object g = a11y.get(SemanticsKeys.roleKey);
            Role role = (Role) g;
            // Both fakes require mergeDescendants and a non-empty result, so whether the result is
            // empty never depends on includeFakeNodes.
            if (role != null && config.mergeDescendants && (!result.isEmpty())) {
                result.add(createFakeNode(role, new ConfigAction(18, role)));
            }
            SemanticsPropertyKey label = SemanticsKeys.labelsKey;
            if (a11y.contains(label) && (!result.isEmpty()) && config.mergeDescendants) {
                Object labels = a11y.get(label);
                List labelList = (List) labels;
                String label2 = labelList != null ? (String) JoinHelper.firstOrNull(labelList) : null;
                if (label2 != null) {
                    // Inserted at the front, so it comes before the real children and the role
                    // fake.
                    result.add(0, createFakeNode(null, new ConfigAction(19, label2)));
                }
            }
        }
        return result;
    }

    /** The semantics this node speaks with: its merged config when it merges its descendants. */
    public final SemanticsConfig resolvedConfig() {
        return getMergedConfig();
    }

    /**
     * Whether the node speaks for itself in the unmerged tree (Compose isUnmergedLeafNode): not
     * fake, with no semantics children, and not inside an ancestor that merges its descendants.
     */
    public final boolean isImportant() {
        // Gives the same answer as isUnmergedLeaf: fakes are only added to non-empty lists, so
        // passing false for fake nodes leaves the emptiness check unchanged.
        if (parent != null || !getChildrenWithOptions(false, false).isEmpty()) {
            return false;
        }
        for (LayoutNodeHolder ancestor = layoutNode.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            SemanticsConfig config = ancestor.getSemanticsConfig();
            if (config != null && config.mergeDescendants) {
                return false;
            }
        }
        return true;
    }
}
