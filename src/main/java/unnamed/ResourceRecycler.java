package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Recycles the resources evicted from Glide's memory cache (Glide's ResourceRecycler): a resource
 * is recycled at once, unless a recycle is already under way (recycling one resource may evict
 * another) or the next frame is asked for; then it is recycled from the main thread's queue.
 */
public final class ResourceRecycler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean isRecycling;

    public synchronized void recycle(ValueProvider resource, boolean forceNextFrame) {
        if (isRecycling || forceNextFrame) {
            handler.post(resource::reset);
        } else {
            isRecycling = true;
            resource.reset();
            isRecycling = false;
        }
    }
}
