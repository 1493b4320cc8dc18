package unnamed;

import io.opentelemetry.exporter.internal.FailedExportException;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.common.export.HttpResponse;

import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The outcome of an export request (OpenTelemetry's HttpExporter onResponse and onError): kind 0
 * takes the server's response, kind 1 the error that kept the request from running. Each ends the
 * export's recording and completes its result.
 */
public final class ResponseCallback implements Consumer {
    private static final Logger LOGGER = Logger.getLogger(ResponseCallback.class.getName());

    public final CallState state;
    public final CompletableResultCode result;
    public final CallbackDispatcher recording;
    public final int kind;

    public ResponseCallback(CallState state, CompletableResultCode result, CallbackDispatcher recording, int kind) {
        this.state = state;
        this.result = result;
        this.recording = recording;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (this.kind == 0) {
            HttpResponse response = (HttpResponse) value;
            int statusCode = response.getStatusCode();
            this.recording.setHttpStatusCode(statusCode);
            if (statusCode >= 200 && statusCode <= 299) {
                this.recording.finishSuccessful();
                this.result.succeed();
                return;
            }
            LOGGER.log(Level.WARNING, "Failed to export " + this.state.type + "s. Server responded with HTTP status code "
                    + statusCode + ". Error message: " + response.getStatusMessage());
            this.recording.finishFailed(String.valueOf(statusCode));
            this.result.failExceptionally(FailedExportException.httpFailedWithResponse(response));
            return;
        }
        Throwable error = (Throwable) value;
        this.recording.finishFailed(error.getClass().getName());
        LOGGER.log(Level.SEVERE, "Failed to export " + this.state.type
                + "s. The request could not be executed. Full error message: " + error.getMessage(), error);
        this.result.failExceptionally(FailedExportException.httpFailedExceptionally(error));
    }
}
