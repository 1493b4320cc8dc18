/*
 * Keeps at most one pending start timestamp, with -1 meaning none. tryAccept records the buffer's
 * timestamp, lowering its minTimestamp when needed, and takeResult clears it and returns the
 * continuations the buffer reports ready from that timestamp.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class PendingTimeSelector extends Selector {
  public long pendingStart = -1L;
  public Waiter pending;

  @Override
  public final boolean tryAccept(ObjectPool base) {
    SlotRingBuffer d = (SlotRingBuffer) base;
    if (pendingStart >= 0L) {
      return false;
    }
    long t = d.timestamp;
    if (t < d.minTimestamp) {
      d.minTimestamp = t;
    }
    pendingStart = t;
    return true;
  }

  @Override
  public final Continuation[] takeResult(ObjectPool base) {
    SlotRingBuffer d = (SlotRingBuffer) base;
    long earliest = pendingStart;
    pendingStart = -1L;
    pending = null;
    return d.collectReady(earliest);
  }
}
