/*
 * Coordinates a full request and a thumbnail request as one Request2, reporting to an optional
 * parent coordinator. Each child has an int state: begin sets 1, pause 2, clear 3, onRequestFailed
 * 4 and onRequestSucceeded 5, and isRunning, isFailed and isCleared read only the full state. Only
 * the full request's success and failure reach the parent; thumbnail outcomes are just recorded.
 * Both child fields must be assigned before begin, clear, pause or isAnyResourceSet, which call
 * them without null checks.
 */
package unnamed;

public final class LinkedRequestPair implements RequestCoordinator, Request2 {
    /**
     * Supplied by the caller; every method that touches state here synchronizes on it, except
     * isEquivalentTo.
     */
    public final Object lock;
    public final RequestCoordinator parentCoordinator;
    public volatile Request fullRequest;
    public volatile Request2 thumbRequest;
    /**
     * Both states start at 3, the value clear sets and isCleared tests.
     */
    public int fullState = 3;
    public int thumbState = 3;
    /**
     * True only while begin runs; clear resets it, so a clear reached from the thumbnail's begin
     * on the same thread stops the full request from starting.
     */
    public boolean inBegin;

    public LinkedRequestPair(Object requestLock, RequestCoordinator coordinator) {
        this.lock = requestLock;
        this.parentCoordinator = coordinator;
    }

    @Override
    public boolean isAnyResourceSet() {
        synchronized (this.lock) {
            return this.thumbRequest.isAnyResourceSet() || this.fullRequest.isAnyResourceSet();
        }
    }

    @Override
    public boolean canNotifyCleared(Request2 request) {
        // Only the full request may report being cleared, and only when neither child has a
        // resource set and the parent, if any, agrees.
        synchronized (this.lock) {
            RequestCoordinator parent = this.parentCoordinator;
            return (parent == null || parent.canNotifyCleared(this)) && request.equals(this.fullRequest) && !this.isAnyResourceSet();
        }
    }

    @Override
    public boolean isEquivalentTo(Request2 other) {
        // Pairs match when each child is equivalent to the other pair's child, a null child
        // matching only null; no lock is taken.
        if (other instanceof LinkedRequestPair) {
            LinkedRequestPair otherPair = (LinkedRequestPair) other;
            if ((this.fullRequest == null ? otherPair.fullRequest == null : this.fullRequest.isEquivalentTo(otherPair.fullRequest))
                    && (this.thumbRequest == null ? otherPair.thumbRequest == null : this.thumbRequest.isEquivalentTo(otherPair.thumbRequest))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void clear() {
        synchronized (this.lock) {
            // States reset before the children are cleared, so callbacks from clear see the reset
            // values.
            this.inBegin = false;
            this.fullState = 3;
            this.thumbState = 3;
            this.thumbRequest.clear();
            this.fullRequest.clear();
        }
    }

    @Override
    public void onRequestFailed(Request2 request) {
        synchronized (this.lock) {
            // Any request other than the thumbnail is treated as the full request.
            if (!request.equals(this.thumbRequest)) {
                this.fullState = 4;
                RequestCoordinator parent = this.parentCoordinator;
                if (parent != null) {
                    parent.onRequestFailed(this);
                }

                // A thumbnail whose state isComplete does not report as complete is cleared as
                // well.
                if (!StringFormatter.isComplete(this.thumbState)) {
                    this.thumbRequest.clear();
                }
            } else {
                // A thumbnail failure is only recorded; the parent is not told.
                this.thumbState = 4;
            }

        }
    }

    @Override
    public boolean isCleared() {
        synchronized (this.lock) {
            return this.fullState == 3;
        }
    }

    @Override
    public boolean canNotifyStatusChanged(Request2 request) {
        synchronized (this.lock) {
            RequestCoordinator parent = this.parentCoordinator;
            if (parent == null || parent.canNotifyStatusChanged(this)) {
                // The full request may always notify; the thumbnail only while the full state is
                // not 4.
                return request.equals(this.fullRequest) || this.fullState != 4;
            }

            return false;
        }
    }

    @Override
    public void onRequestSucceeded(Request2 request) {
        synchronized (this.lock) {
            if (request.equals(this.fullRequest)) {
                this.fullState = 5;
                RequestCoordinator parent = this.parentCoordinator;
                if (parent != null) {
                    parent.onRequestSucceeded(this);
                }
            } else {
                // Thumbnail success is recorded without telling the parent.
                this.thumbState = 5;
            }

        }
    }

    @Override
    public RequestCoordinator getRoot() {
        synchronized (this.lock) {
            // Walks up the parent chain; a pair with no parent is its own root.
            RequestCoordinator root = this;
            RequestCoordinator coordinator = this.parentCoordinator;
            if (coordinator != null) {
                root = coordinator.getRoot();
            }

            return root;
        }
    }

    @Override
    public boolean canSetImage(Request2 request) {
        synchronized (this.lock) {
            RequestCoordinator parent = this.parentCoordinator;
            // The full request may set an image while it is not paused, and the thumbnail only until
            // the full request has succeeded.
            return (parent == null || parent.canSetImage(this)) && (request.equals(this.fullRequest) ? this.fullState != 2 : this.fullState != 5);
        }
    }

    @Override
    public void begin() {
        synchronized (this.lock) {
            this.inBegin = true;
            try {
                // The thumbnail starts first, then the full request
                if (this.fullState != 5 && this.thumbState != 1) {
                    this.thumbState = 1;
                    this.thumbRequest.begin();
                }

                // Checks inBegin again because the thumbnail's begin may have cleared the pair.
                if (this.inBegin && this.fullState != 1) {
                    this.fullState = 1;
                    this.fullRequest.begin();
                }
            } finally {
                // Reset in finally so a throwing child does not leave inBegin set.
                this.inBegin = false;
            }
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (this.lock) {
            return this.fullState == 1;
        }
    }

    @Override
    public boolean isFailed() {
        synchronized (this.lock) {
            return this.fullState == 4;
        }
    }

    @Override
    public void pause() {
        synchronized (this.lock) {
            // Each child is paused only when isComplete does not report its state complete; others
            // keep their state.
            if (!StringFormatter.isComplete(this.thumbState)) {
                this.thumbState = 2;
                this.thumbRequest.pause();
            }

            if (!StringFormatter.isComplete(this.fullState)) {
                this.fullState = 2;
                this.fullRequest.pause();
            }

        }
    }
}
