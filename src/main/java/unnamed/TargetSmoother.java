package unnamed;

/**
 * Tells when the coach's target rect has held still long enough to ring it: a rect that moves by
 * more than MAX_DRIFT_PX on any edge starts the wait again, and one that stays put for
 * SETTLE_MS is returned.
 */
public final class TargetSmoother {
    /** How long the target must stay put before it is shown, in ms. */
    public static final long SETTLE_MS = 400L;
    /** How far an edge may move between scans and still count as the same place, in px. */
    public static final int MAX_DRIFT_PX = 8;

    /** elapsedRealtime of the last scan, -1 before the first. */
    public long lastUpdateTime;
    /** elapsedRealtime since which the target has stayed put, -1 when there is none. */
    public long lastTargetTime;
    public int[] lastTarget;

    /**
     * Takes the target of this scan as {left, top, right, bottom} (null when none was found) and
     * returns the rect to ring once it has settled, else null.
     */
    public int[] smooth(int[] target, long now) {
        lastUpdateTime = now;
        if (target == null) {
            lastTarget = null;
            lastTargetTime = -1L;
            return null;
        }
        boolean moved = lastTarget == null;
        for (int i = 0; !moved && i < 4; i++) {
            moved = Math.abs(lastTarget[i] - target[i]) > MAX_DRIFT_PX;
        }
        if (moved) {
            lastTarget = target.clone();
            lastTargetTime = now;
            return null;
        }
        return now - lastTargetTime >= SETTLE_MS ? target.clone() : null;
    }
}
