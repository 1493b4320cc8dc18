package unnamed;

/**
 * Shared constants, and the lookups of a modifier node's layout and owner (Compose
 * DelegatableNode helpers).
 */
public final class LocationStoreProvider {
    /**
     * The empty stack trace of exceptions that skip capturing one.
     */
    public static final StackTraceElement[] STACK_TRACE_ELEMENTS = new StackTraceElement[0];

    private LocationStoreProvider() {
    }

    /** The layout the node belongs to; a node that is not attached has none. */
    public static LayoutNodeHolder requireLayoutNode(ModifierNodeBase node) {
        PointerEventHolder coordinator = node.coordinator;
        if (coordinator == null) {
            throw new IllegalStateException("Cannot obtain node coordinator. Is the Modifier.Node attached?");
        }
        return coordinator.getLayoutNode();
    }

    /** The graphics context of the node's owner, which makes and releases its layers. */
    public static LayerFactory layerFactoryOf(ModifierNodeBase node) {
        return LayoutNodeUtils.requireOwner(requireLayoutNode(node)).graphicsContext;
    }

    /** Same as layerFactoryOf. */
    public static LayerFactory require(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }

    /** Same as layerFactoryOf. */
    public static LayerOwner findProvider(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }

    /** Same as layerFactoryOf. */
    public static LayerOwner getOwner(ModifierNodeBase node) {
        return layerFactoryOf(node);
    }

    /** Removes and returns the last node of the stack, or null when there is none or it is empty. */
    public static ModifierNodeBase popOrNull(NodeVector stack) {
        if (stack == null || stack.size == 0) {
            return null;
        }
        ModifierNodeBase last = (ModifierNodeBase) stack.content[--stack.size];
        stack.content[stack.size] = null;
        return last;
    }

    /** The coordinates the node lays out and draws through, which it has once attached. */
    public static PointerEvent requireCoordinator(InputNode node, int kind) {
        PointerEventHolder coordinator = ((ModifierNodeBase) node).coordinator;
        if (coordinator == null) {
            throw new IllegalStateException("Cannot obtain node coordinator. Is the Modifier.Node attached?");
        }
        return (PointerEvent) coordinator;
    }

    /** The layout the focus node belongs to, or null while it is not attached. */
    public static LayoutNodeHolder layoutNodeOf(FocusNode node) {
        return node.coordinator != null ? node.coordinator.getLayoutNode() : null;
    }

    /**
     * Runs the suspending call to its end: on a thread of its own when background is set (OneSignal's
     * suspendifyOnThread), else blocking the caller until it is done (suspendifyBlocking).
     */
    public static void startJob(SuspendingCallContinuation job, boolean background) {
        if (background) {
            com.onesignal.common.threading.ThreadUtilsKt.suspendifyOnThread(-1, job::run);
        } else {
            com.onesignal.common.threading.ThreadUtilsKt.suspendifyBlocking(job::run);
        }
    }

    /**
     * Launches the suspending block as a coroutine of its own, on the default dispatcher, and
     * returns its job (join waits for the block to finish).
     */
    public static kotlinx.coroutines.Job launch(kotlin.jvm.functions.Function1 block) {
        return kotlinx.coroutines.BuildersKt.launch(
                kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault()),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, continuation) -> block.invoke(continuation));
    }

    /** A float animation starting at initialValue, at rest within visibilityThreshold (Compose's Animatable). */
    public static androidx.compose.animation.core.Animatable create(float initialValue, float visibilityThreshold) {
        return androidx.compose.animation.core.AnimatableKt.Animatable(initialValue, visibilityThreshold);
    }
}
