package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * The main-thread handler callback of an animated frame loader (Glide's GifFrameLoader
 * FrameLoaderCallback; kind 0 is that role): message 1 brings a frame that is due, message 2 a
 * frame that is no longer shown, whose request is cleared.
 */
public final class FrameLoaderCallback implements Handler.Callback {
    public final int kind;
    public final AnimatedFrameLoader loader;

    public FrameLoaderCallback(int kind, AnimatedFrameLoader loader) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            loader.onFrameReady((PendingFrame) message.obj);
            return true;
        }
        if (message.what == 2) {
            loader.requestManager.clear((PendingFrame) message.obj);
        }
        return false;
    }
}
