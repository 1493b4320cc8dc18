/*
 * Collects settings for a batching span processor around one span exporter, starting from fixed
 * defaults, and build() turns them into a BatchSpanProcessor. The fields are public and mutable,
 * so callers set them between construction and build(). build() first clamps the batch size to the
 * queue size, and that clamp also changes the builder's own field.
 */
package unnamed;

import io.opentelemetry.sdk.common.Clock;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class BatchSpanProcessorBuilder {
    public static final Logger LOGGER = Logger.getLogger(BatchSpanProcessorBuilder.class.getName());
    public final SpanExporter exporter;
    public long scheduleDelayNanos;
    public int maxQueueSize;
    public int maxExportBatchSize;
    public long exportTimeoutNanos;
    public final Clock clock;

    public BatchSpanProcessorBuilder(SpanExporter exporter) {
        // Defaults are a one-second schedule delay (1,000,000,000 ns), a queue of 2048 spans,
        // batches of 512, a thirty-second export timeout and the system clock.
        this.scheduleDelayNanos = 1000000000L;
        this.maxQueueSize = 2048;
        this.maxExportBatchSize = 512;
        this.exportTimeoutNanos = 30000000000L;
        this.clock = Clocks.SYSTEM;
        this.exporter = exporter;
    }

    public final BatchSpanProcessor build() {
        // A queue of 100 with a batch of 512 logs a warning and sets the batch to 100, so a batch
        // never asks for more spans than the queue can hold.
        if (this.maxExportBatchSize > this.maxQueueSize) {
            Level level = Level.WARNING;
            Object[] objectArray = new Object[]{this.maxQueueSize, this.maxExportBatchSize};
            LOGGER.log(level, "maxExportBatchSize should not exceed maxQueueSize. Setting maxExportBatchSize to {0} instead of {1}", objectArray);
            this.maxExportBatchSize = this.maxQueueSize;
        }
        Object marker = BatchSpanProcessor.MARKER;
        long l = this.scheduleDelayNanos;
        int n = this.maxQueueSize;
        int n2 = this.maxExportBatchSize;
        long l2 = this.exportTimeoutNanos;
        SpanExporter spanExporter = this.exporter;
        Clock clock = this.clock;
        return new BatchSpanProcessor(spanExporter, clock, l, n, n2, l2);
    }
}
