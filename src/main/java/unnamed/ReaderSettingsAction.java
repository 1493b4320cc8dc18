package unnamed;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;

import kotlin.Unit;

/**
 * Captures the reader, the clearPrevious flag and the settings now, and passes them to
 * ReaderRunnable.applyAndAckSettings only when invoke runs (the body of the settings lambda, which
 * R8 named ReaderRunnable.e). It returns Unit.
 */
public final class ReaderSettingsAction implements ValueSupplier2 {
    public final Http2Connection.ReaderRunnable reader;
    public final boolean clearPrevious;
    public final Settings settings;

    public ReaderSettingsAction(Http2Connection.ReaderRunnable readerRunnable, boolean clearPrevious, Settings settings) {
        this.reader = readerRunnable;
        this.clearPrevious = clearPrevious;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        this.reader.applyAndAckSettings(this.clearPrevious, this.settings);
        return Unit.INSTANCE;
    }
}
