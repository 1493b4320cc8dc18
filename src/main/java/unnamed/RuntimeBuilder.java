package unnamed;

import android.content.Context;

/**
 * Holds what a component is built from: the context and, for components that need one, a value.
 * kind tells which component it is for (3: the in-app update component).
 */
public final class RuntimeBuilder {
    public Context context;
    public Object value;
    public final int kind;

    public RuntimeBuilder() {
        this.kind = 0;
    }

    public RuntimeBuilder(Context context, int kind) {
        this.context = context;
        this.value = context;
        this.kind = kind;
    }

    /**
     * Kind 0: datatransport's runtime component over context (its TransportRuntimeComponent
     * builder). Its provider makes the one TransportRuntime when first asked: wall and uptime
     * clocks, one event store in the app's database that also guards the critical sections, a work
     * scheduler and an uploader over it, no backend, and a work initializer, all on one
     * background thread.
     */
    public RuntimeHolder build() {
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        RuntimeHolder component = new RuntimeHolder();
        component.provider = DoubleCheckProvider.of(() -> {
            java.util.concurrent.Executor executor = java.util.concurrent.Executors.newSingleThreadExecutor();
            WallClock clock = new WallClock();
            WallClock uptimeClock = new ClockVariant(0);
            Scheduler2 store = new Scheduler2(context, clock);
            ComponentStore registry = new ComponentStore(context, new java.util.HashMap());
            Dispatcher2 workScheduler = new Dispatcher2(6, false);
            EventStore uploader = new EventStore(context, registry, store, workScheduler, executor, store, clock, uptimeClock, store);
            workScheduler.uploader = uploader;
            ChannelHolder initializer = new ChannelHolder(null);
            initializer.executor = executor;
            initializer.scheduler = store;
            initializer.dispatcher = workScheduler;
            ServiceComponents scheduler = new ServiceComponents(executor, registry, workScheduler, store, store);
            ServiceComponents.DEFAULT = scheduler;
            return new TransportRuntime(clock, uptimeClock, scheduler, uploader, initializer);
        });
        return component;
    }
}
