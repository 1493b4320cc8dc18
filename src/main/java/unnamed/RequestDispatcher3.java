/*
 * Pairs two calls that each take an object and a SlotTable2: one dispatches the object into a
 * ProtoSink, the other returns an int priority for it.
 */
package unnamed;

public interface RequestDispatcher3 {
    void dispatch(ProtoSink sink, Object obj, SlotTable2 slotTable2);

    int priority(Object obj, SlotTable2 slotTable2);
}
