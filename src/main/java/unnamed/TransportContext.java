/*
 * Value object that combines a backend name, optional payload bytes and a priority. equals and
 * hashCode compare the payload by content, so contexts built from different arrays holding the
 * same bytes are equal and hash alike. toString shows the payload as single-line Base64.
 * defaultBuilder returns a Dispatcher2 whose priority starts at Priority.DEFAULT.
 */
package unnamed;

import android.util.Base64;

import com.google.android.datatransport.Priority;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] payload;
    public final Priority priority;

    public TransportContext(String backendName, byte[] payload, Priority priority) {
        this.backendName = backendName;
        this.payload = payload;
        this.priority = priority;
    }

    public static Dispatcher2 defaultBuilder() {
        Dispatcher2 builder = new Dispatcher2(5, false);
        // Presetting DEFAULT means callers that never set a priority still find one on the
        // builder.
        builder.priority = Priority.DEFAULT;
        return builder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext other = (TransportContext) obj;
            if (this.backendName.equals(other.backendName) && Arrays.equals(this.payload, other.payload) && this.priority.equals(other.priority)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Arrays.hashCode returns 0 for a null payload, so a context without a payload still
        // hashes without error.
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.payload)) * 1000003) ^ this.priority.hashCode();
    }

    public final String toString() {
        String encodedPayload;
        byte[] payload = this.payload;
        if (payload == null) {
            // A null payload prints as empty, so backend "b" with DEFAULT priority gives
            // TransportContext(b, DEFAULT, ).
            encodedPayload = "";
        } else {
            // NO_WRAP keeps the encoded payload on one line.
            encodedPayload = Base64.encodeToString(payload, Base64.NO_WRAP);
        }
        StringBuilder stringBuilder = new StringBuilder("TransportContext(");
        stringBuilder.append(this.backendName);
        stringBuilder.append(", ");
        stringBuilder.append(this.priority);
        stringBuilder.append(", ");
        return WidgetHelper.concatBuilderStrings(stringBuilder, encodedPayload, ")");
    }
}
