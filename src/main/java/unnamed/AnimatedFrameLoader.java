/*
 * Plays an animated image one frame at a time through Glide. Each frame is a bitmap load of the
 * frame decoder itself, sized to the given width and height, and is delivered into a PendingFrame
 * bound to a main-thread handler. loadNextFrame advances the decoder's index and starts a load
 * timed by the current frame's delay. onFrameReady swaps the displayed frame, updates every
 * registered drawable, hands the old frame to the handler with message 2, and chains the next
 * load. The started, loading and cleared flags gate this cycle, so at most one load is in flight
 * at a time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;

public final class AnimatedFrameLoader {
    public boolean cleared;
    public final Handler handler;
    public PendingFrame nextFrame;
    public final FrameAnimator frameDecoder;
    public final ArrayList callbacks;
    public boolean loading;
    public PendingFrame displayedFrame;
    public Bitmap firstFrame;
    public final RequestManager requestManager;
    public final BitmapRecycler bitmapPool;
    public boolean started;
    public RequestBuilder requestBuilder;
    public int frameByteSize;
    public int frameWidth;
    public int frameHeight;
    public PendingFrame pendingFrame;

    public AnimatedFrameLoader(Glide glide, FrameAnimator frameDecoder, int width, int height, Bitmap firstFrame) {
        BitmapRecycler pool = glide.getBitmapPool()::put;
        Context context = glide.getContext();
        RequestManager manager = Glide.with(context);
        // No disk cache and no memory cache, so every frame is decoded fresh at the fixed override
        // size.
        RequestBuilder builder = Glide.with(context).asBitmap().apply(((CacheKey) ((CacheKey) ((CacheKey) new CacheKey().diskCacheStrategy(DiskCacheStrategy.NONE)).useAnimationPool(true)).skipMemoryCache(true)).override(width, height));
        this.started = false;
        this.cleared = false;
        this.loading = false;
        this.callbacks = new ArrayList();
        this.requestManager = manager;
        // Frames and onFrameReady post messages here, so they are handled on the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback(0, this));
        this.bitmapPool = pool;
        this.handler = mainHandler;
        this.requestBuilder = builder;
        this.frameDecoder = frameDecoder;
        // With the identity transformation, this only records the first frame and its dimensions
        // and byte size.
        this.setFirstFrame(UnitTransformation.get(), firstFrame);
    }

    public final void loadNextFrame() {
        // This is a no-op while stopped or while a load is still in flight.
        if (this.started && !this.loading) {
            PendingFrame pending = this.pendingFrame;
            // A frame that arrived while stopped is shown now instead of starting a new load.
            if (pending != null) {
                this.pendingFrame = null;
                this.onFrameReady(pending);
            } else {
                this.loading = true;
                FrameAnimator decoder = this.frameDecoder;
                BufferState state = decoder.state;
                int frameCount = state.capacity;
                // The delay is the current frame's own delay. It stays 0 when there are no frames
                // or the index is still negative, and is -1 when the index is past the count. For
                // example, with index 1 and items[1].delay of 100, targetTime is now plus 100.
                int delay = 0;
                if (frameCount > 0) {
                    int index = decoder.frameIndex;
                    if (index >= 0) {
                        if (index >= 0 && index < frameCount) {
                            delay = ((FrameInfo)state.items.get(index)).delay;
                        } else {
                            delay = -1;
                        }
                    }
                }

                long targetTime = SystemClock.uptimeMillis() + (long)delay;
                decoder = this.frameDecoder;
                // The index wraps around the frame count. With 3 frames, index 2 becomes 0, and
                // the starting index -1 also becomes 0.
                decoder.frameIndex = (decoder.frameIndex + 1) % decoder.state.capacity;
                this.nextFrame = new PendingFrame(this.handler, this.frameDecoder.frameIndex, targetTime);
                // A random signature gives each request a distinct cache key, so Glide never
                // reuses an earlier frame's result.
                RequestBuilder request = this.requestBuilder.apply((CacheKey)(new CacheKey()).signature(new ObjectKey(Math.random()))).load(this.frameDecoder);
                request.into(this.nextFrame);
            }
        }
    }

    public final void onFrameReady(PendingFrame frame) {
        // Loading is cleared first so that the loadNextFrame call at the end can start the next
        // frame.
        this.loading = false;
        boolean isCleared = this.cleared;
        Handler mainHandler = this.handler;
        if (isCleared) {
            // Once cleared, a delivered frame is passed back to the handler instead of being
            // shown.
            mainHandler.obtainMessage(2, frame).sendToTarget();
        } else if (!this.started) {
            this.pendingFrame = frame;
        } else {
            // A frame with no resource is not shown, but the next load is still requested.
            if (frame.resource != null) {
                Bitmap first = this.firstFrame;
                if (first != null) {
                    // The first-frame bitmap goes back to the pool once a decoded frame takes its
                    // place.
                    this.bitmapPool.recycle(first);
                    this.firstFrame = null;
                }

                PendingFrame previous = this.displayedFrame;
                this.displayedFrame = frame;
                ArrayList drawables = this.callbacks;

                for(int index = drawables.size() - 1; index >= 0; --index) {
                    AnimatedDrawable drawable = (AnimatedDrawable)drawables.get(index);
                    Drawable.Callback callback = drawable.getCallback();

                    // Walk up to the outermost callback to see if the drawable is still attached
                    while(callback instanceof Drawable) {
                        callback = ((Drawable)callback).getCallback();
                    }

                    // If no outermost callback is found, the drawable is detached, so it is
                    // stopped rather than animated.
                    if (callback == null) {
                        drawable.stop();
                        drawable.invalidateSelf();
                    } else {
                        drawable.invalidateSelf();
                        AnimatedFrameLoader loader = drawable.state.frameLoader;
                        PendingFrame current = loader.displayedFrame;
                        int currentIndex = -1;
                        if (current != null) {
                            currentIndex = current.index;
                        }

                        // A loop is counted each time the last frame is shown. With 10 frames,
                        // showing index 9 increments loopCount.
                        if (currentIndex == loader.frameDecoder.state.capacity - 1) {
                            ++drawable.loopCount;
                        }

                        int maxLoops = drawable.maxLoopCount;
                        // A maxLoopCount of -1 means repeat forever; otherwise the drawable stops
                        // once loopCount reaches it.
                        if (maxLoops != -1 && drawable.loopCount >= maxLoops) {
                            drawable.stop();
                        }
                    }
                }

                if (previous != null) {
                    // The previous frame is released only after the new one is in place, so the
                    // frame on screen is never the one handed off.
                    mainHandler.obtainMessage(2, previous).sendToTarget();
                }
            }

            this.loadNextFrame();
        }
    }

    /**
     * Both arguments are required. The transformation is applied to all later frame requests, and
     * the bitmap's size and byte count are cached.
     */
    public final void setFirstFrame(Transformation transformation, Bitmap bitmap) {
        ConstraintUtils.requireNonNull("Argument must not be null", transformation);
        ConstraintUtils.requireNonNull("Argument must not be null", bitmap);
        this.firstFrame = bitmap;
        this.requestBuilder = this.requestBuilder.apply((new CacheKey()).transform(transformation));
        this.frameByteSize = Util.getBitmapByteSize(bitmap);
        this.frameWidth = bitmap.getWidth();
        this.frameHeight = bitmap.getHeight();
    }
}
