/*
 * Defines four fixed operations that apply recorded changes. Each reads its arguments from an
 * OpContext by index, and they differ only in opcode. Opcode 0 builds a node with a stored factory
 * and writes it both to the tracer at an anchor and to the applier at an index. Opcode 1 inserts
 * an existing anchored node into the applier. Opcodes 2 and 3 overwrite a slot, either in an
 * anchor's group or in the tracer's current group. Slot writes keep OpState's remembering,
 * abandoning and forgetting bookkeeping in step with both the incoming and the displaced value.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class InvokeOperation
extends AbstractOp {
    public static final InvokeOperation FALLBACK;
    public static final InvokeOperation GET_TARGET;
    public static final InvokeOperation INVOKE;
    public static final InvokeOperation SET_VALUE;
    /**
     * Selects the execute branch; 3, like any value other than 0 to 2, takes the default branch.
     */
    public final int opcode;

    static {
        // Arguments are int count, object count and opcode. The counts match the indices each
        // execute branch reads; for example, INVOKE reads intAt(0), objectAt(0) and objectAt(1).
        INVOKE = new InvokeOperation(1, 2, 0);
        GET_TARGET = new InvokeOperation(1, 1, 1);
        SET_VALUE = new InvokeOperation(1, 2, 2);
        FALLBACK = new InvokeOperation(1, 1, 3);
    }

    public InvokeOperation(int intCount, int objectCount, int opcode) {
        super(intCount, objectCount);
        this.opcode = opcode;
    }

    @Override
    public final void execute(OpContext opContext, SlotWriter applier, Tracer tracer, OpState opState, Aggregator aggregator) {
        switch (this.opcode) {
            case 2: {
                Object value = opContext.objectAt(0);
                SlotAnchor anchor = (SlotAnchor) opContext.objectAt(1);
                int slotIndex = opContext.intAt(0);
                // An incoming ComposeScopeUpdate is taken off abandoning and put on remembering
                // before it is stored.
                if (value instanceof ComposeScopeUpdate) {
                    ComposeScopeUpdate update = (ComposeScopeUpdate) value;
                    opState.abandoning.remove(update);
                    opState.remembering.add(update);
                }
                // setSlot returns the value it replaced. A replaced ComposeScopeUpdate goes to
                // forgetting, and a replaced ScopeHandle is released.
                Object previous = tracer.setSlot(tracer.anchorIndex(anchor), slotIndex, value);
                if (previous instanceof ComposeScopeUpdate) {
                    opState.forgetting((ComposeScopeUpdate) previous);
                } else if (previous instanceof ScopeHandle) {
                    ((ScopeHandle) previous).release();
                }
                return;
            }
            default: {
                Object value = opContext.objectAt(0);
                int slotIndex = opContext.intAt(0);
                if (value instanceof ComposeScopeUpdate) {
                    ComposeScopeUpdate update = (ComposeScopeUpdate) value;
                    opState.abandoning.remove(update);
                    opState.remembering.add(update);
                }
                // Same as opcode 2, except the target group is tracer.currentGroup, so no anchor
                // is read.
                Object previous = tracer.setSlot(tracer.currentGroup, slotIndex, value);
                if (previous instanceof ComposeScopeUpdate) {
                    opState.forgetting((ComposeScopeUpdate) previous);
                } else if (previous instanceof ScopeHandle) {
                    ((ScopeHandle) previous).release();
                }
                return;
            }
            case 1: {
                SlotAnchor anchor = (SlotAnchor) opContext.objectAt(0);
                int insertIndex = opContext.intAt(0);
                // The applier's onEnd is called before the insert.
                applier.onEnd();
                applier.insertValue(insertIndex, tracer.nodeAt(tracer.anchorIndex(anchor)));
                return;
            }
            case 0: {
                // The factory runs only when the operation executes. Its result is recorded in the
                // tracer first, then used for replaceValue and setValue.
                Object node = ((Function0) opContext.objectAt(0)).invoke();
                SlotAnchor anchor = (SlotAnchor) opContext.objectAt(1);
                int insertIndex = opContext.intAt(0);
                tracer.updateNode(tracer.anchorIndex(anchor), node);
                applier.replaceValue(insertIndex, node);
                applier.setValue(node);
                return;
            }
        }
    }

    /**
     * Only opcodes 0 and 1 carry an anchor at a fixed object index; the others defer to
     * AbstractOp.
     */
    @Override
    public SlotAnchor getAnchor(OpContext opContext) {
        switch (this.opcode) {
            case 0:
                return (SlotAnchor) opContext.objectAt(1);
            case 1:
                return (SlotAnchor) opContext.objectAt(0);
            default:
                return super.getAnchor(opContext);
        }
    }
}
