/*
 * Holds the clocks, uploader and event store of an event transport and builds send jobs from them.
 * initialize creates a process-wide RuntimeHolder from the application context, and getInstance
 * resolves the runtime through that holder's provider, so initialize must run first; otherwise
 * getInstance reaches Preconditions.fail. The constructor queues an initialization task on the
 * initializer's executor. createJob picks the encodings for an event and builds a context for the
 * "cct" backend whose extras carry the event's name and key.
 */
package unnamed;

import javax.inject.Provider;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TransportRuntime {
    public final WallClock wallClock;
    public final WallClock uptimeClock;
    public final ServiceComponents uploader;
    public final EventStore eventStore;

    public TransportRuntime(
            WallClock wallClock,
            WallClock uptimeClock,
            ServiceComponents uploader,
            EventStore eventStore,
            ChannelHolder initializer) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.uploader = uploader;
        this.eventStore = eventStore;

        Executor me = (Executor) initializer.executor;
        // The task runs on the initializer's executor, so it may still be running after the
        // constructor returns.
        me.execute(new UiActionTask(5, initializer));
    }

    /**
     * volatile so a thread reading it without the lock sees a fully built holder published by
     * another thread.
     */
    public static volatile RuntimeHolder instance;

    public static TransportRuntime getInstance() {
        RuntimeHolder instance = TransportRuntime.instance;
        if (instance != null) {
            return (TransportRuntime) ((Provider) instance.provider).get();
        }
        Preconditions.fail("Not initialized!");
        return null;
    }


    public static void initialize(Context context) {
        // The unlocked check skips the lock after the first call; the check inside the lock stops
        // two racing callers from both building a holder.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance != null) {
                    return;
                }
                RuntimeBuilder runtimeBuilder = new RuntimeBuilder();
                context.getClass();
                runtimeBuilder.context = context;
                instance = runtimeBuilder.build();
            }
        }
    }


    public final TransportJob createJob(TransportEvent transportEvent) {
        Set<Encoding> set;
        if (transportEvent instanceof TransportEvent) {
            set = Collections.unmodifiableSet(TransportEvent.supportedEncodings);
        } else {
            set = Collections.singleton(new Encoding("proto"));
        }
        Dispatcher2 contextBuilder = TransportContext.defaultBuilder();
        // Throws NullPointerException for a null event before its fields are read.
        transportEvent.getClass();

        contextBuilder.backendName = "cct";
        String name = transportEvent.name;
        String key = transportEvent.key;
        // Example: name "logs" with a null key gives the text 1$logs\ encoded as UTF-8; the Java
        // literal "\\" is one backslash.
        contextBuilder.extras = ("1$" + name + "\\" + (key == null ? "" : key)).getBytes(Charset.forName("UTF-8"));

        TransportContext transportContext = contextBuilder.build();
        return new TransportJob(set, transportContext, this);
    }
}
