package unnamed;

import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Several span processors acting as one (OpenTelemetry's MultiSpanProcessor): each span start and
 * end goes to the processors that ask for it, in order; shutdown and flush go to all.
 */
public final class ChainedInterceptor implements SpanProcessor {
    private final List<SpanProcessor> all;
    private final List<SpanProcessor> onStart = new ArrayList<>();
    private final List<SpanProcessor> onEnd = new ArrayList<>();

    public ChainedInterceptor(List processors) {
        this.all = new ArrayList<>(processors);
        for (SpanProcessor processor : all) {
            if (processor.isStartRequired()) {
                onStart.add(processor);
            }
            if (processor.isEndRequired()) {
                onEnd.add(processor);
            }
        }
    }

    @Override
    public void onStart(Context parentContext, ReadWriteSpan span) {
        for (SpanProcessor processor : onStart) {
            processor.onStart(parentContext, span);
        }
    }

    @Override
    public boolean isStartRequired() {
        return !onStart.isEmpty();
    }

    @Override
    public void onEnd(ReadableSpan span) {
        for (SpanProcessor processor : onEnd) {
            processor.onEnd(span);
        }
    }

    @Override
    public boolean isEndRequired() {
        return !onEnd.isEmpty();
    }

    @Override
    public CompletableResultCode shutdown() {
        List<CompletableResultCode> results = new ArrayList<>(all.size());
        for (SpanProcessor processor : all) {
            results.add(processor.shutdown());
        }
        return CompletableResultCode.ofAll(results);
    }

    @Override
    public CompletableResultCode forceFlush() {
        List<CompletableResultCode> results = new ArrayList<>(all.size());
        for (SpanProcessor processor : all) {
            results.add(processor.forceFlush());
        }
        return CompletableResultCode.ofAll(results);
    }
}
