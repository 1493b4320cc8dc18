/*
 * Builds a LoadResult from a parameter map. The map becomes the Dispatcher. The source, which must
 * be a DeviceConfig, supplies the log path and maximum log size for an ItemLogHelper. A
 * TimeoutPolicy over that helper feeds the only Batcher-built listener. The DataLoader combines
 * the dispatcher, a RetryPolicy made with 1 and Clocks.INSTANCE, that listener and an empty
 * ListenerGroup, and it becomes the builder's loader.
 */
package unnamed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

public final class ConfigLoaderTask extends AbstractLoaderTask implements Loader {
    public final ItemSource source;

    public ConfigLoaderTask(
            ItemSource source, LoaderConfig config, ModelHolder modelHolder) {
        super(config, modelHolder);
        // These checks run only after super has already received config and modelHolder, so a null
        // is reported after the superclass constructor has run.
        Objects.requireNonNull(source);
        Objects.requireNonNull(config);
        Objects.requireNonNull(modelHolder);
        this.source = source;
    }

    @Override
    public final LoadResult build(Map params) {
        Objects.requireNonNull(params);
        Logger resultLogger = LoadResult.LOGGER;
        LoaderBuilder builder = new LoaderBuilder(25, false);
        builder.mode = LoadMode.DEFAULT;
        Dispatcher dispatcher = DispatcherFactory.toDispatcher(params);
        // Unless the constructor's source is a DeviceConfig, build fails here with
        // ClassCastException.
        DeviceConfig deviceConfig = (DeviceConfig) this.source;
        String logPath = (String) deviceConfig.logPath.getValue();
        long maxLogSize = deviceConfig.maxLogSize;
        // A null log path stops the build before any log helper or loader is created.
        Objects.requireNonNull(logPath);
        ItemLogHelper logHelper = ItemLogHelperFactory.create(maxLogSize, logPath);
        Duration defaultTimeout = TimeoutPolicy.DEFAULT_TIMEOUT;
        TimeoutPolicy timeoutPolicy = new TimeoutPolicy(new TimeoutSpec(logHelper, TimeoutPolicy.DEFAULT_TIMEOUT));
        Logger loaderLogger = DataLoader.LOGGER;
        ArrayList listeners = new ArrayList<>();
        Dispatcher emptyDispatcher = Dispatcher.EMPTY;
        ArrayList groupListeners = new ArrayList<>();
        SystemDefaults.getDefault();
        String batcherName = BatcherDefaults.NAME;
        listeners.add(new Batcher(timeoutPolicy).build());
        DataLoader dataLoader = new DataLoader(
                dispatcher,
                new RetryPolicy(1, Clocks.INSTANCE),
                listeners,
                new ListenerGroup(groupListeners)
        );
        builder.loader = dataLoader;
        return builder.build();
    }
}
