/*
 * DisposableHandle for one entry in a SharedFlowBuffer, identified by its ticket. dispose runs
 * under the buffer's lock. It acts only when the ticket is not below queue.o() and the slot at
 * that ticket still holds this object. It then calls EscaperAndFlowBufferUtil.b with the slots,
 * the ticket and c_2, and calls queue.j().
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DisposableHandle;

public final class SlotReleaser implements DisposableHandle {

        public final SharedFlowBuffer queue;

        public final Continuation callback;
        public final long ticket;
        public final Object value;

        public SlotReleaser(final SharedFlowBuffer queue, final long ticket, final Object value, final Continuation callback) {
            this.queue = queue;
            this.ticket = ticket;
            this.value = value;
            this.callback = callback;
        }

        // Clears this entry's slot, provided it still holds this entry
        @Override
        public void dispose() {
            final SharedFlowBuffer queue = this.queue;
            synchronized (queue) {
                final long ticket = this.ticket;
                if (ticket >= queue.o()) {
                    final Object[] slots = queue.r;
                    // The index is the ticket masked by length minus one. Ticket 13 in an array of
                    // length 8 gives index 5. The identity check leaves alone a slot that now
                    // holds a different entry.
                    if (slots[(int) ticket & slots.length - 1] == this) {
                        EscaperAndFlowBufferUtil.b(slots, ticket, EscaperAndFlowBufferUtil.c_2);
                        queue.j();
                    }
                }
            }
        }
    }
