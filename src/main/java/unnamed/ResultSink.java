package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelCoroutine;
import kotlinx.coroutines.channels.ProducerScope;

/**
 * A coroutine that produces into its channel (kotlinx.coroutines' ProducerCoroutine, which the
 * library keeps package-private): what it sends, its receivers get; its channel closes when it
 * completes, and closes with the cause when it is cancelled (ChannelCoroutine gives itself as
 * the scope's channel). R8 merged the receiver of a
 * processor's results (ProcessorAndSink) into the same name.
 */
public class ResultSink extends ChannelCoroutine implements ProducerScope {

    public ResultSink(CoroutineContext context, Channel channel) {
        super(context, channel, true, true);
    }

    @Override
    protected void onCompleted(Object value) {
        get_channel().close(null);
    }

    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        boolean processed = get_channel().close(cause);
        if (!processed && !handled) {
            CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
        }
    }

    // It also plays Play services' sign-in coordinator, whose callbacks are told when signing in
    // fails (DispatchRunnable kind 27).
    public SignInCallbacks callbacks;
}
