package unnamed;

import io.opentelemetry.sdk.common.export.HttpResponse;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The OkHttp callback of an export request (OpenTelemetry's OkHttpHttpSender, kind 22, the only
 * kind): a failed call goes to onError, a response (status, message and body, read before the body
 * is closed) to onResponse.
 */
public final class CallbackAdapter implements Callback {
    public final int kind;
    public final Consumer onError;
    public final Consumer onResponse;

    public CallbackAdapter(int kind, Consumer onError, Consumer onResponse) {
        this.kind = kind;
        this.onError = onError;
        this.onResponse = onResponse;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.onError.accept(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
            int statusCode = response.code();
            String statusMessage = response.message();
            byte[] read;
            try {
                read = body == null ? new byte[0] : body.bytes();
            } catch (IOException unreadable) {
                // The status alone still completes the export.
                read = new byte[0];
            }
            byte[] bytes = read;
            this.onResponse.accept(new HttpResponse() {
                @Override
                public int getStatusCode() {
                    return statusCode;
                }

                @Override
                public String getStatusMessage() {
                    return statusMessage;
                }

                @Override
                public byte[] getResponseBody() {
                    return bytes;
                }
            });
        }
    }
}
