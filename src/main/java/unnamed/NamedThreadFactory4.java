package unnamed;

import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory for the app's single-purpose executors. kind picks the thread: 4 and 5 use the
 * factories their owners define (WallpaperBlurHelper's rebake thread, WidgetBroadcastWork's worker);
 * the others get a named daemon thread: 0 BlurConfigActivity's renderer, 1 FirstWidgetCoach,
 * 2 WidgetPlacementTracker, 7 WidgetTapService's action preparation.
 */
public final class NamedThreadFactory4 implements ThreadFactory {

    public final int kind;

    public NamedThreadFactory4(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name;
        switch (kind) {
            case 4:
                return WallpaperBlurHelper.newRebakeThread(runnable);
            case 5:
                return WidgetBroadcastWork.newWorkerThread(runnable);
            case 0:
                name = "GlassConfigRender";
                break;
            case 1:
                name = "FirstWidgetCoach";
                break;
            case 2:
                name = "WidgetPlacementTracker";
                break;
            case 7:
                name = "WidgetTapPrepare";
                break;
            default:
                name = "GlassWorker-" + kind;
                break;
        }
        Thread thread = new Thread(runnable, name);
        // None of these executors must keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
    }
}
