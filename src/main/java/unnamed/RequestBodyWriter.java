package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The body of an export request (OpenTelemetry's RawRequestBody): the message, written as it is
 * sent, with its serialized size as the content length.
 */
public final class RequestBodyWriter extends RequestBody {
    public final StreamWriter message;
    public final int contentLength;
    public final MediaType mediaType;

    public RequestBodyWriter(StreamWriter message, int contentLength, MediaType mediaType) {
        this.message = message;
        this.contentLength = contentLength;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        this.message.writeTo(sink.outputStream());
    }
}
