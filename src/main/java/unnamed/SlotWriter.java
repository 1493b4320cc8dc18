/*
 * Declares slot editing operations: reading the current value, replacing, inserting, setting,
 * clearing, removing and moving slots, bracketed by onStart and onEnd.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public interface SlotWriter {

    default void onStart() {
    }

    Object getCurrent();

    void replaceValue(int group, Object value);

    void insertValue(int group, Object value);

    void setValue(Object value);

    void clearSlots();

    void removeSlots(int value, int startOffset);

    void moveSlots(int dest, int source, int count);

    default void applyWith(Function2 function, Object arg) {
        function.invoke(this.getCurrent(), arg);
    }

    void onEnd();
}
