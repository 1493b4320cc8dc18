/*
 * Adapts task outcomes to registered listeners, forwards a continuation's result into a
 * LocationTask, and also serves as a telemetry export recording. The kind fixed by each
 * constructor decides how onComplete filters a finished LocationTask and which posted task it
 * hands to the executor. Kinds 0 to 3 also support clearDelegate, after which they deliver
 * nothing. The success, failure and cancel callbacks push their value into the LocationTask that
 * the continuation constructor stores in delegate. The recording constructor instead holds an
 * ExporterMetricsRecording and adds the HTTP status code, when one was set, to the attributes it
 * reports on finish.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;

import java.util.concurrent.Executor;

/**
 * One listener object whose kind picks which task outcome it forwards: 0 cancel, 1 any completion,
 * 2 failure, 3 success, 4 continuation. Kind 27 is the recording of one telemetry export
 * (OpenTelemetry's ExporterInstrumentation.Recording) over the ExporterMetricsRecording in delegate.
 */
public final class CallbackDispatcher implements TaskCompletionListener, OnSuccessListener, OnFailureListener, OnCanceledListener {
    // Selects which task outcome is dispatched
    public final int kind;
    /**
     * Guards reads and clears of delegate; the continuation constructor stores the continuation
     * here instead of a fresh lock object.
     */
    public final Object lock;
    /**
     * The listener, LocationTask or recording this dispatcher forwards to; clearDelegate sets it
     * to null, and onComplete then treats the listener as unsubscribed.
     */
    public Object delegate;
    public final Executor executor;

    public CallbackDispatcher(Executor executor, OnSuccessListener onSuccessListener) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor;
        this.delegate = onSuccessListener;
    }

    /**
     * Continuation form: the continuation lands in lock and the downstream LocationTask in
     * delegate, which onSuccess, onFailure and onCanceled then complete.
     */
    public CallbackDispatcher(Executor executor, Continuation continuation, LocationTask task) {
        this.kind = 4;
        this.executor = executor;
        this.lock = continuation;
        this.delegate = task;
    }

    public CallbackDispatcher(Executor executor, OnCanceledListener onCanceledListener) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.delegate = onCanceledListener;
    }

    public CallbackDispatcher(Executor executor, OnCompleteListener onCompleteListener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.delegate = onCompleteListener;
    }

    public CallbackDispatcher(Executor executor, OnFailureListener onFailureListener) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.delegate = onFailureListener;
    }

    /**
     * Completes the downstream task with the result; relies on delegate being the LocationTask
     * stored by the continuation constructor.
     */
    @Override
    public void onSuccess(Object result) {
        ((LocationTask) this.delegate).setResult(result);
    }

    /**
     * Only the listener kinds 0 to 3 can be cleared; any other kind throws
     * UnsupportedOperationException. Taking the lock makes the cleared value visible to the check
     * in onComplete.
     */
    @Override
    public final void clearDelegate() {
        switch (this.kind) {
            case 0:
                synchronized (this.lock) {
                    this.delegate = null;
                }
                return;
            case 1:
                synchronized (this.lock) {
                    this.delegate = null;
                }
                return;
            case 2:
                synchronized (this.lock) {
                    this.delegate = null;
                }
                return;
            case 3:
                synchronized (this.lock) {
                    this.delegate = null;
                }
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        ((LocationTask) this.delegate).setException(exception);
    }

    @Override
    public final void onComplete(LocationTask task) {
        // Each listener kind checks the outcome it cares about, checks under lock that delegate is
        // still set, and only then hands the work to the executor outside the lock. A kind 2
        // dispatcher, for example, ignores both a successful task and a canceled one, and fires
        // only on a plain failure.
        switch (this.kind) {
            case 0:
                if (task.canceled) {
                    synchronized (this.lock) {
                        if (this.delegate == null) {
                            return;
                        }
                    }
                    this.executor.execute(new ListenerTask(3, this));
                }
                return;
            case 1:
                synchronized (this.lock) {
                    if (this.delegate == null) {
                        return;
                    }
                }
                this.executor.execute(new WidgetTimerTask(17, this, task, false));
                return;
            case 2:
                if (!task.isSuccessful() && !task.canceled) {
                    synchronized (this.lock) {
                        if (this.delegate == null) {
                            return;
                        }
                    }
                    this.executor.execute(new WidgetTimerTask(18, this, task, false));
                }
                return;
            case 3:
                if (task.isSuccessful()) {
                    synchronized (this.lock) {
                        if (this.delegate == null) {
                            return;
                        }
                    }
                    this.executor.execute(new PostedResultTask(17, this, task, false));
                }
                return;
            // Every other kind, including the continuation kind, is posted on each completion with
            // no outcome filter and no delegate check.
            default:
                PostedResultTask resetTimerTask = new PostedResultTask(18, this, task, false);
                this.executor.execute(resetTimerTask);
                return;
        }
    }

    @Override
    public void onCanceled() {
        ((LocationTask) this.delegate).setCanceled();
    }

    private static final AttributeKey<Long> HTTP_RESPONSE_STATUS_CODE = AttributeKey.longKey("http.response.status_code");

    /**
     * Boxed so that null can mean no status was recorded.
     */
    public Long httpStatusCode;

    /**
     * Recording form: no executor is set; the status and finish methods work on the
     * ExporterMetricsRecording in delegate.
     */
    public CallbackDispatcher(int kind, ExporterMetricsRecording recording) {
        this.kind = kind;
        this.lock = new Object();
        this.executor = null;
        this.delegate = recording;
    }

    public void setHttpStatusCode(long httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void finishSuccessful() {
        ((ExporterMetricsRecording) this.delegate).finishSuccessful(requestAttributes());
    }

    public void finishFailed(String errorType) {
        ((ExporterMetricsRecording) this.delegate).finishFailed(errorType, requestAttributes());
    }

    /**
     * Returns empty attributes until setHttpStatusCode is called; after setHttpStatusCode(503),
     * both finish methods report http.response.status_code=503.
     */
    private Attributes requestAttributes() {
        Long statusCode = this.httpStatusCode;
        return statusCode == null ? Attributes.empty() : Attributes.of(HTTP_RESPONSE_STATUS_CODE, statusCode);
    }
}
