package unnamed;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The worker of a BatchSpanProcessor (OpenTelemetry's BatchSpanProcessor.Worker): while active,
 * it takes the ended spans off the queue and hands them to client, the exporter, a batch at a
 * time: when a batch is full, or when scheduleDelayNanos passed since the last export.
 */
public final class ShutdownHost implements Runnable {
    public volatile boolean active = true;
    public final SpanExporter client;
    public final BlockingQueue queue;
    public final long scheduleDelayNanos;
    public final int maxExportBatchSize;
    public final long exportTimeoutNanos;

    public ShutdownHost(SpanExporter client, BlockingQueue queue, long scheduleDelayNanos, int maxExportBatchSize, long exportTimeoutNanos) {
        this.client = client;
        this.queue = queue;
        this.scheduleDelayNanos = scheduleDelayNanos;
        this.maxExportBatchSize = maxExportBatchSize;
        this.exportTimeoutNanos = exportTimeoutNanos;
    }

    @Override
    public void run() {
        ArrayList batch = new ArrayList();
        long nextExport = System.nanoTime() + scheduleDelayNanos;
        while (active) {
            try {
                Object span = queue.poll(Math.max(0L, nextExport - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (span != null) {
                    batch.add(span);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (batch.size() >= maxExportBatchSize || System.nanoTime() >= nextExport) {
                export(batch);
                nextExport = System.nanoTime() + scheduleDelayNanos;
            }
        }
        export(batch);
    }

    /** Exports what the queue holds now, with batch, waiting at most the export timeout. */
    public CompletableResultCode flush(ArrayList batch) {
        queue.drainTo(batch);
        return export(batch);
    }

    private CompletableResultCode export(ArrayList batch) {
        if (batch.isEmpty()) {
            return CompletableResultCode.ofSuccess();
        }
        CompletableResultCode result = client.export(new ArrayList<SpanData>(batch));
        batch.clear();
        return result.join(exportTimeoutNanos, TimeUnit.NANOSECONDS);
    }
}
