package unnamed;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory whose type picks the thread name and settings; types above 7 go to the
 * config-thread builder.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final int type;

    public NamedThreadFactory(int type) {

        this.type = type;
    }

    /**
     * This constructor always yields type 3, whatever the counter holds.
     */
    public NamedThreadFactory(AtomicInteger counter) {
        this.type = 3;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.type) {
            case 0:
                int unused = BlurConfigActivity.UNUSED_ZERO;
                // Types 0 and 7 wrap the runnable in WrappedRunnable, with mode 0 and 1
                // respectively, before handing it to the thread.
                return new Thread(new WrappedRunnable(runnable, 0), "GlassSwatches");

            case 1:
                return new Thread(runnable, "FirstWidgetCoach");

            case 2:
                Thread refreshThread = new Thread(runnable, "GlassWidgetRefresh");
                // Priority 1 is Thread.MIN_PRIORITY, the lowest Java priority.
                refreshThread.setPriority(1);
                return refreshThread;

            case 3:
                Thread thread = new Thread(runnable, "OSOperationRepoScope");
                // Daemon threads do not keep the JVM from exiting when only they remain.
                thread.setDaemon(true);
                return thread;

            case 4:
                return WallpaperBlurHelper.newRebakeThread(runnable);

            case 5:
                return WidgetBroadcastWork.newWorkerThread(runnable);

            case 6:
                Thread relocatorThread = new Thread(runnable, "GlassRelocatorTree");
                relocatorThread.setDaemon(true);
                return relocatorThread;

            case 7:
                ThreadPoolExecutor executor = WidgetTapService.tapExecutor;
                return new Thread(new WrappedRunnable(runnable, 1), "widget-tap-action");


            default:
                return WidgetUpdater.createConfigThread(runnable);


        }
    }
}
