package unnamed;

/**
 * A class into which R8 merged small listener and holder classes of several libraries, each role
 * working on the object in target. The role written here is PhotoView's gesture listener:
 * TouchGestureHandler's pinches (through ScaleGestureHandler) zoom the PhotoMatrixController in
 * target.
 */
public final class ChipStateHolder {
    public Object target;
    /** Which merged role this holder plays; 0 for the gesture listener. */
    public int kind;
    /** The future that an interruptible task completes (Guava's TrustedListenableFutureTask). */
    public Object owner;

    public ChipStateHolder() {
    }

    public ChipStateHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onPinchScale(float scaleFactor, float focusX, float focusY) {
        ((PhotoMatrixController) this.target).onScale(scaleFactor, focusX, focusY);
    }

    // Role 16: the completer that a scheduler hands the outcome of a scheduled task to; it
    // completes the DelegatingScheduledFuture in target.

    public void set(Object value) {
        ((DelegatingScheduledFuture) this.target).set(value);
    }

    public void setException(Throwable throwable) {
        ((DelegatingScheduledFuture) this.target).setException(throwable);
    }

    // Glide's internal-cache disk cache factory role (InternalCacheDiskCacheFactory): holder is
    // the cache directory getter, whose context gives the app cache directory.
    public Object holder;
}
