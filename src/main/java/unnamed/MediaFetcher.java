/*
 * A data fetcher with three modes, chosen by kind. Kind 0 resolves a content Uri to a File through
 * the content resolver. Kind 1 converts a byte array with a ByteArrayLoader converter. Any other
 * kind decodes a data URI string into a stream. enqueue delivers the result or failure to the
 * callback before returning. getResultType reports the class for each mode, and execute closes the
 * decoded stream in the data URI mode.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.ByteArrayLoader;

public final class MediaFetcher implements CancellableJob {
    /**
     * Only the file-path column is requested from the resolver.
     */
    public static final String[] PROJECTION = {"_data"};
    /**
     * Holds the Uri for kind 0 and the converter for kind 1. In the data URI mode it holds the
     * decoded stream once enqueue has run.
     */
    public Object data;
    /**
     * Holds the Context for kind 0, the byte array for kind 1, and the data URI string otherwise.
     */
    public final Object source;
    public final int kind;

    public MediaFetcher(int kind, Object source, Object data) {
        this.kind = kind;
        this.source = source;
        this.data = data;
    }

    @Override // unnamed.CancellableJob
    public final Class getResultType() {
        switch (this.kind) {
            case 0:
                return File.class;
            case 1:
                return ((ByteArrayLoader.Converter) this.data).getDataClass();
            default:
                return InputStream.class;
        }
    }

    @Override // unnamed.CancellableJob
    public final int getPriority() {
        switch (this.kind) {
        }
        // Every kind reports the same priority value, 1.
        return 1;
    }

    @Override // unnamed.CancellableJob
    public final void enqueue(Priority priority, ResultCallback4 resultCallback4) {
        switch (this.kind) {
            case 0:
                Cursor query = ((Context) this.source).getContentResolver().query((Uri) this.data, PROJECTION, null, null, null);
                String path = null;
                // A null cursor or an empty result leaves path null, which is reported below as a
                // FileNotFoundException.
                if (query != null) {
                    try {
                        if (query.moveToFirst()) {
                            path = query.getString(query.getColumnIndexOrThrow("_data"));
                        }
                    } finally {
                        // The cursor is closed even when the column lookup throws; that exception
                        // still propagates to the caller.
                        query.close();
                    }
                }
                if (TextUtils.isEmpty(path)) {
                    resultCallback4.onFailure(new FileNotFoundException("Failed to find file path for: " + ((Uri) this.data)));
                    return;
                }
                resultCallback4.onSuccess(new File(path));
                return;
            case 1:
                ByteArrayLoader.Converter converter = (ByteArrayLoader.Converter) this.data;
                resultCallback4.onSuccess(converter.convert((byte[]) this.source));
                return;
            default:
                try {
                    // The decoded stream is kept in data so execute can close it later; a
                    // malformed URI is reported to the callback instead of thrown.
                    this.data = DataUriDecoder.decode((String) this.source);
                    resultCallback4.onSuccess(this.data);
                    return;
                } catch (IllegalArgumentException e) {
                    resultCallback4.onFailure(e);
                    return;
                }
        }
    }

    @Override // unnamed.CancellableJob
    public final void cancel() {
        switch (this.kind) {
        }
    }

    private final void cleanupFile() {
    }

    private final void cleanupBytes() {
    }

    private final void cancelFile() {
    }

    private final void cancelBytes() {
    }

    private final void cancelDataUri() {
    }

    /**
     * Selects the data URI mode; data stays null until enqueue decodes the string.
     */
    public MediaFetcher(String dataUri, DataUriDecoder decoder) {
        this.kind = 2;
        this.source = dataUri;
    }

    @Override // unnamed.CancellableJob
    public final void execute() {
        switch (this.kind) {
            case 0:
            case 1:
                break;
            default:
                // Closes the stream that enqueue decoded; an IOException from close is ignored.
                try {
                    ((ByteArrayInputStream) this.data).close();
                } catch (IOException unused) {
                }
                break;
        }
    }
}
