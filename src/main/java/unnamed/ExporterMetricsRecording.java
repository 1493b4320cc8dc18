package unnamed;

import io.opentelemetry.api.common.Attributes;

/**
 * An entry that an {@link EntryProvider} hands out by index: the recording of one export
 * (OpenTelemetry's ExporterMetrics.Recording), ended once, as a success or with an error type.
 */
public abstract class ExporterMetricsRecording {
    private boolean alreadyEnded;

    public final void finishSuccessful(Attributes attributes) {
        if (endOnce()) {
            doFinish(null, attributes);
        }
    }

    public final void finishFailed(String errorType, Attributes attributes) {
        if (endOnce()) {
            doFinish(errorType, attributes);
        }
    }

    private synchronized boolean endOnce() {
        if (this.alreadyEnded) {
            return false;
        }
        this.alreadyEnded = true;
        return true;
    }

    /** Records the export; errorType is null for a success. */
    protected abstract void doFinish(String errorType, Attributes attributes);
}
