package unnamed;

import android.content.Context;

/**
 * A WidgetRelocator.relocate call put off by 500 ms, counting one more try: kind 4 while a pass
 * was still in flight, 5 while a finger was down, 6 while the page was still scrolling.
 */
public final class DeferredRelocate implements Runnable {
    public final Context context;
    public final int movedSinceCached;
    public final int kind;
    public final boolean useCapture;

    public DeferredRelocate(Context context, int movedSinceCached, int kind, boolean useCapture) {
        this.context = context;
        this.movedSinceCached = movedSinceCached;
        this.kind = kind;
        this.useCapture = useCapture;
    }

    @Override
    public void run() {
        // Every kind retries the same way; relocate gives up once the count reaches its limit.
        WidgetRelocator.relocate(context, movedSinceCached + 1, useCapture);
    }
}
