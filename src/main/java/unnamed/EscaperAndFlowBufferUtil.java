package unnamed;

import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.internal.Symbol;

/**
 * Escapes bytes for protobuf text format (TextFormatEscaper): the C escapes for control
 * characters, backslash-escaped quotes and backslash, printable ASCII as is, and three-digit
 * octal for everything else.
 */
public final class EscaperAndFlowBufferUtil {
    public static String escapeBytes(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            switch (b) {
                case 7: builder.append("\\a"); break;
                case '\b': builder.append("\\b"); break;
                case '\f': builder.append("\\f"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                case 0x0b: builder.append("\\v"); break;
                case '\\': builder.append("\\\\"); break;
                case '\'': builder.append("\\'"); break;
                case '"': builder.append("\\\""); break;
                default:
                    if (b >= 0x20 && b <= '~') {
                        builder.append((char) b);
                    } else {
                        builder.append('\\');
                        builder.append((char) ('0' + ((b >>> 6) & 3)));
                        builder.append((char) ('0' + ((b >>> 3) & 7)));
                        builder.append((char) ('0' + (b & 7)));
                    }
                    break;
            }
        }
        return builder.toString();
    }

    // kotlinx.coroutines' shared-flow buffer helpers as R8 merged them here.

    /** The mark of an empty buffer entry, such as a cancelled emitter's (SharedFlow's NO_VALUE). */
    public static final Symbol c_2 = SharedFlowKt.NO_VALUE;

    /** Stores value at index of a circular buffer whose length is a power of two (setBufferAt). */
    public static void b(Object[] buffer, long index, Object value) {
        buffer[(int) index & buffer.length - 1] = value;
    }
}
