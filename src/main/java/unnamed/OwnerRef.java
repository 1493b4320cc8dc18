package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import kotlin.collections.ArrayDeque;

/**
 * The Android view that hosts a composition's layout tree (Compose AndroidComposeView). r holds
 * the tasks to run outside a frame; L0 is set while a hover-exit event waits to be sent, D0 is the
 * last motion event; graphicsContext gives the layers of its nodes.
 */
public abstract class OwnerRef extends ViewGroup {
    public final ArrayDeque r = new ArrayDeque();
    public boolean L0;
    public MotionEvent D0;
    public LayerFactory graphicsContext;

    public OwnerRef(Context context) {
        super(context);
    }

    /** Sends a hover-exit motion event to the layout. */
    public abstract void D(MotionEvent event);

    /** When the layout was last relaid out, the time a replayed motion event is stamped with. */
    public long pendingPointer;

    /**
     * Sends a copy of event with another action (and the given event time) through the layout as
     * if it came from the system (Compose's sendSimulatedEvent); forceHover makes it a hover event.
     */
    public abstract void dispatchEvent(MotionEvent event, int action, long eventTime, boolean forceHover);

    /** Measures and lays out what needs it now; sendPointerUpdate also re-sends the last pointer event. */
    public abstract void measureAndLayout(boolean sendPointerUpdate);

    /** The root of the layout tree. */
    public abstract LayoutNodeHolder getRoot();

    /** The semantics tree of the layout (Compose's semanticsOwner). */
    public SemanticsOwner getSemanticsOwner() {
        return new SemanticsOwner(getRoot());
    }

    /** Asks every layer in the tree under node to be drawn again. */
    public static void j(LayoutNodeHolder node) {
        node.nodeChain.outerCoordinator.invalidateLayer();
        NodeVector children = node.getChildNodes();
        for (int i = 0; i < children.size; i++) {
            j((LayoutNodeHolder) children.content[i]);
        }
    }

    /**
     * The handler told of exceptions thrown by work the owner posts (Compose's
     * RootForTest.UncaughtExceptionHandler), or null.
     */
    public Object uncaughtExceptionHandler;

    public Object getUncaughtExceptionHandler$ui() {
        return uncaughtExceptionHandler;
    }

    /** The focus owner of the composition (Compose's FocusOwnerImpl). */
    public abstract ComposeFocusOwner getFocusOwner();

    /**
     * Moves focus among the Android views embedded in the composition in the focus direction
     * (FocusDirection's value); true when one of them took it.
     */
    public abstract boolean handlesKeyEvent(int focusDirection);

    /** The bounds of the focused embedded Android view, or null when none has focus. */
    public abstract androidx.compose.ui.geometry.Rect getEmbeddedViewFocusRect();
}
