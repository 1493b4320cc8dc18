package unnamed;

import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.common.Clock;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * A span processor that exports the sampled spans in batches (OpenTelemetry's
 * BatchSpanProcessor): ended spans wait in a queue of maxQueueSize (further ones are dropped)
 * until the worker, on a daemon thread named MARKER, hands them to the exporter.
 */
public final class BatchSpanProcessor implements SpanProcessor {
    public static final String MARKER = "BatchSpanProcessor_WorkerThread";

    public final Clock clock;
    public final ArrayBlockingQueue queue;
    public final ShutdownHost worker;

    public BatchSpanProcessor(SpanExporter exporter, Clock clock, long scheduleDelayNanos, int maxQueueSize, int maxExportBatchSize, long exportTimeoutNanos) {
        this.clock = clock;
        this.queue = new ArrayBlockingQueue(maxQueueSize);
        this.worker = new ShutdownHost(exporter, queue, scheduleDelayNanos, maxExportBatchSize, exportTimeoutNanos);
        Thread thread = new Thread(worker, MARKER);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void onStart(Context parentContext, ReadWriteSpan span) {
    }

    @Override
    public boolean isStartRequired() {
        return false;
    }

    @Override
    public void onEnd(ReadableSpan span) {
        if (span.getSpanContext().isSampled()) {
            queue.offer(span.toSpanData());
        }
    }

    @Override
    public boolean isEndRequired() {
        return true;
    }

    @Override
    public CompletableResultCode forceFlush() {
        return worker.flush(new ArrayList());
    }

    /** Flushes, then stops the worker and shuts the exporter down (ActionRunnable kinds 2 and 3). */
    @Override
    public CompletableResultCode shutdown() {
        CompletableResultCode result = new CompletableResultCode();
        CompletableResultCode flushed = forceFlush();
        flushed.whenComplete(new ActionRunnable(2, worker, flushed, result));
        return result;
    }
}
