/*
 * All state checks and transitions run inside synchronized(requestLock), so the children and the
 * parent must share that same lock object to see consistent states. begin starts only the primary,
 * a primary failure starts the fallback, and success or the fallback's failure is passed to the
 * optional parent. Both children must be assigned to the volatile fields before any call, because
 * the methods dereference them without null checks.
 */
package unnamed;

// Runs a primary request and starts the fallback request once the primary fails.
// States: 1 running, 2 paused, 3 cleared, 4 complete, 5 failed.
public final class CoordinatedRequestPair implements RequestParent, Request2 {
    public volatile Request2 primary;
    public volatile Request2 fallback;
    /**
     * Both children start cleared (3) and change state only through begin or a primary failure.
     */
    public int primaryState = 3;
    public int fallbackState = 3;
    public final Object requestLock;
    public final RequestParent parent;

    public CoordinatedRequestPair(Object requestLock, RequestParent requestParent) {
        this.requestLock = requestLock;
        this.parent = requestParent;
    }

    @Override
    public final boolean isAnyResourceSet() {
        boolean result;
        synchronized (this.requestLock) {
            result = this.primary.isAnyResourceSet() || this.fallback.isAnyResourceSet();
        }
        return result;
    }

    @Override
    public final boolean canNotifyCleared(Request2 request) {
        synchronized (this.requestLock) {
            boolean result = false;
            // Only the primary may notify cleared, and only if the parent, when present, also
            // allows it.
            if (parent != null && !parent.canNotifyCleared(this)) {
                return false;
            }
            if (request.equals(this.primary)) {
                result = true;
            }
            return result;
        }
    }

    @Override
    public final boolean canNotifyStatusChanged(Request2 request) {
        synchronized (this.requestLock) {
            boolean result = true;
            if (parent != null && !parent.canNotifyStatusChanged(this)) {
                result = false;
            }
            return result;
        }
    }

    @Override
    public final boolean canSetImage(Request2 request) {
        boolean result;
        synchronized (this.requestLock) {
            result = false;
            // Before the primary fails, only the primary may set an image. After that, only the
            // fallback may, once it has completed or failed; primary 5 with fallback 1 gives
            // false.
            if ((parent == null || parent.canSetImage(this)) && (this.primaryState != 5 ? request.equals(this.primary) : (request.equals(this.fallback) && (this.fallbackState == 4 || this.fallbackState == 5)))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void clear() {
        synchronized (this.requestLock) {
            this.primaryState = 3;
            this.primary.clear();
            // The fallback is cleared only if it was ever started, since otherwise it is still 3.
            if (this.fallbackState != 3) {
                this.fallbackState = 3;
                this.fallback.clear();
            }
        }
    }

    @Override
    public final RequestParent getRoot() {
        RequestParent root;
        synchronized (this.requestLock) {
            root = parent != null ? parent.getRoot() : this;
        }
        return root;
    }

    @Override
    public final boolean isComplete() {
        boolean result;
        synchronized (this.requestLock) {
            // The pair counts as complete if either child succeeded.
            result = this.primaryState == 4 || this.fallbackState == 4;
        }
        return result;
    }

    @Override
    public final boolean isCleared() {
        boolean result;
        synchronized (this.requestLock) {
            // Cleared means neither child is started: both never ran or both were cleared.
            result = this.primaryState == 3 && this.fallbackState == 3;
        }
        return result;
    }

    @Override
    public final boolean isEquivalentTo(Request2 request2) {
        if (!(request2 instanceof CoordinatedRequestPair)) {
            return false;
        }
        CoordinatedRequestPair coordinatedRequestPair = (CoordinatedRequestPair) request2;
        // Equivalence requires both pairs of children to be equivalent, primary to primary and
        // fallback to fallback.
        return this.primary.isEquivalentTo(coordinatedRequestPair.primary) && this.fallback.isEquivalentTo(coordinatedRequestPair.fallback);
    }

    @Override
    public final void onRequestSucceeded(Request2 request) {
        synchronized (this.requestLock) {
            if (request.equals(this.primary)) {
                this.primaryState = 4;
            } else if (request.equals(this.fallback)) {
                this.fallbackState = 4;
            }
            // The parent hears of success from either child.
            if (parent != null) {
                parent.onRequestSucceeded(this);
            }
        }
    }

    @Override
    public final void onRequestFailed(Request2 request) {
        synchronized (this.requestLock) {
            // Any request other than the fallback is treated as the primary failing.
            if (!request.equals(this.fallback)) {
                this.primaryState = 5;
                // A primary failure is not reported to the parent. It starts the fallback once,
                // and if the fallback is already running nothing more happens.
                if (this.fallbackState != 1) {
                    this.fallbackState = 1;
                    this.fallback.begin();
                    return;
                }
            } else {
                // Only the fallback's failure is final and is reported to the parent.
                this.fallbackState = 5;
                if (parent != null) {
                    parent.onRequestFailed(this);
                }
            }
        }
    }

    @Override
    public final void pause() {
        synchronized (this.requestLock) {
            // Only running children are paused, and each is marked 2. begin later restarts only
            // the primary, not a paused fallback.
            if (this.primaryState == 1) {
                this.primaryState = 2;
                this.primary.pause();
            }
            if (this.fallbackState == 1) {
                this.fallbackState = 2;
                this.fallback.pause();
            }
        }
    }

    @Override
    public final boolean isRunning() {
        boolean result;
        synchronized (this.requestLock) {
            result = this.primaryState == 1 || this.fallbackState == 1;
        }
        return result;
    }

    @Override
    public final void begin() {
        synchronized (this.requestLock) {
            // Calling begin while the primary is already running does nothing.
            if (this.primaryState != 1) {
                this.primaryState = 1;
                this.primary.begin();
            }
        }
    }
}
