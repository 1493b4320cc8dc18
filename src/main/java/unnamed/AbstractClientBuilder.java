package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import kotlin.jvm.functions.Function1;

/**
 * Static helpers that R8 merged into one class; here Room's blocking database access and the
 * Compose default density.
 */
public abstract class AbstractClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

    /**
     * Runs the block on a connection of the database and returns its result, blocking the calling
     * thread: a read-only connection when isReadOnly, inside a transaction when inTransaction.
     */
    public static Object await(RoomDatabase database, boolean isReadOnly, boolean inTransaction, Function1 block) {
        return DBUtil.performBlocking(database, isReadOnly, inTransaction, block);
    }

    /** One pixel per dp, font scale 1 (Compose DefaultDensity): a draw scope's density before it draws. */
    public static final Request3 defaultDensity = new DensityValues(1.0f, 1.0f);
    // The role of emoji2's metadata-loader callback: told when the emoji metadata repository
    // loaded, or why it failed; the base ignores both, as a callback that wants neither.

    public void onSuccess(ChannelHolder repository) {
    }

    public void onError(Throwable throwable) {
    }

    /** The same as onSuccess (the name the font loader calls it by). */
    public final void onLoaded(ChannelHolder repository) {
        onSuccess(repository);
    }

    /** The same as onError (the name the font loader calls it by). */
    public final void onFailed(Throwable throwable) {
        onError(throwable);
    }

    /** The same as onError (the name the emoji initializer calls it by). */
    public final void onFailure(Throwable throwable) {
        onError(throwable);
    }

    // The role of Play services' Api.AbstractClientBuilder, whose buildClient overloads the app's
    // build names f (with GoogleApiClient's callbacks) and g (with the newer callbacks): the
    // client of an API, made for the given settings and options.

    public com.google.android.gms.common.internal.a f(android.content.Context context, android.os.Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings, Object options, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks, com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
        return g(context, looper, clientSettings, options, callbacks, failedListener);
    }

    public com.google.android.gms.common.internal.a g(android.content.Context context, android.os.Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings, Object options, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks, com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    @Override
    public com.google.android.gms.common.api.Api.Client buildClient(android.content.Context context, android.os.Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings, Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        return f(context, looper, clientSettings, options, callbacks, failedListener);
    }

    @Override
    public com.google.android.gms.common.api.Api.Client buildClient(android.content.Context context, android.os.Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings, Object options, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks, com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
        return g(context, looper, clientSettings, options, callbacks, failedListener);
    }
}
