package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * A job that can run directly, be queued with a callback, or be cancelled.
 */
public interface CancellableJob extends DataFetcher {
    int getPriority();

    Class getResultType();

    void cancel();

    void execute();

    void enqueue(Priority proxyCache, ResultCallback4 cache);

    // The same job under the names of Glide's DataFetcher, which it is: loadData queues it with
    // the callback, cleanup runs it, and getPriority is the ordinal of its DataSource plus one
    // (R8's unboxed enum).

    @Override
    default void loadData(Priority priority, DataFetcher.DataCallback callback) {
        enqueue(priority, new ResultCallback4() {
            @Override
            public void onSuccess(Object result) {
                callback.onDataReady(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onLoadFailed(e);
            }
        });
    }

    @Override
    default void cleanup() {
        execute();
    }

    @Override
    default Class getDataClass() {
        return getResultType();
    }

    @Override
    default DataSource getDataSource() {
        return DataSource.values()[getPriority() - 1];
    }
}
