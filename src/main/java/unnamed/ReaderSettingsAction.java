package unnamed;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;

/**
 * Captures the reader, the clearPrevious flag and the settings now, and passes them to
 * ReaderRunnable.e only when invoke runs. It returns that call's result.
 */
public final class ReaderSettingsAction implements ValueSupplier2 {
    public final Http2Connection.ReaderRunnable reader;
    public final boolean clearPrevious;
    public final Settings settings;

    public ReaderSettingsAction(Http2Connection.ReaderRunnable readerRunnable, boolean z, Settings settings) {
        this.reader = readerRunnable;
        this.clearPrevious = z;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        return Http2Connection.ReaderRunnable.e(this.reader, this.clearPrevious, this.settings);
    }
}
