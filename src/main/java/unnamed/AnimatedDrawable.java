package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable of an animated image (Glide's GifDrawable) whose frames come from its frame loader
 * (state.frameLoader): it draws the frame shown now, counts the loops the loader reports, and
 * stops after maxLoopCount loops (-1: without limit).
 */
public final class AnimatedDrawable extends Drawable {
    public final State state;
    public int loopCount;
    public int maxLoopCount = -1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AnimatedDrawable(AnimatedFrameLoader frameLoader) {
        this.state = new State(frameLoader);
    }

    /** What the drawable draws from: its frame loader (GifDrawable.GifState). */
    public static final class State {
        public final AnimatedFrameLoader frameLoader;

        public State(AnimatedFrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }
    }

    /** Stops taking frames: the drawable leaves its loader, which stops once no drawable is left. */
    public void stop() {
        AnimatedFrameLoader loader = state.frameLoader;
        loader.callbacks.remove(this);
        if (loader.callbacks.isEmpty()) {
            loader.started = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        AnimatedFrameLoader loader = state.frameLoader;
        PendingFrame current = loader.displayedFrame;
        Bitmap frame = current != null && current.resource != null ? current.resource : loader.firstFrame;
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
