package unnamed;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

/**
 * A screenshot request of the accessibility service, posted to the main thread to be tried again:
 * kind 0 moves it off a worker thread, kind 1 follows a closed dock editor and kind 2 waits out
 * the spacing between captures. Every kind asks the service again with the same callback.
 */
public final class RoundIconJobRunnable implements Runnable {
    public final GlassAccessibilityService service;
    public final BitmapCallback callback;
    public final boolean awaitingRetry;
    public final int kind;

    public RoundIconJobRunnable(GlassAccessibilityService service, BitmapCallback callback, boolean awaitingRetry, int kind) {
        this.service = service;
        this.callback = callback;
        this.awaitingRetry = awaitingRetry;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.captureScreenshot(callback, awaitingRetry);
    }
}
