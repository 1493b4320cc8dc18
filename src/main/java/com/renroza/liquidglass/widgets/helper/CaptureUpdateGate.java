package com.renroza.liquidglass.widgets.helper;

/**
 * Guards a single active capture. begin() hands out an owner token only while no
 * capture is active; end() releases it for the matching token. Every change of
 * ownership advances the generation counter.
 */
final class CaptureUpdateGate {
    private Object owner;
    private long generation;

    public CaptureUpdateGate() {}

    /**
     * Returns null rather than waiting when a capture is already active.
     */
    public Object begin() {
        synchronized (this) {
            if (owner != null) return null;

            final Object result = new Object();
            owner = result;

            ++generation;
            return result;
        }
    }

    public boolean end(Object result) {
        synchronized (this) {
            // Tokens are compared by identity, so a stale or foreign token leaves ownership and
            // generation unchanged.
            if (owner == null || owner != result) return false;

            owner = null;

            ++generation;
            return true;
        }
    }

    public long generation() {
        synchronized (this) {
            return generation;
        }
    }

    public boolean isActive() {
        synchronized (this) {
            return owner != null;
        }
    }

    public boolean update(Runnable callback) {
        synchronized (this) {
            if (owner != null) return false;

            // The callback runs while holding this gate's lock, so begin() and end() wait until it
            // returns.
            callback.run();
            return true;
        }
    }
}
