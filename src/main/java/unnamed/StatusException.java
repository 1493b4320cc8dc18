/*
 * Exception that carries a Status, with a message made from the status code, a colon and a space,
 * then the status message.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        super(describe(status));
        this.status = status;
    }

    private static String describe(Status status) {
        int i = status.getStatusCode();
        String str = status.getStatusMessage();
        // A missing status message gives a text such as "8: " instead of "8: null".
        if (str == null) {
            str = "";
        }
        int length = String.valueOf(i).length();
        int length2 = String.valueOf(str).length();
        StringBuilder sb = new StringBuilder(length + 2 + length2);
        sb.append(i);
        sb.append(": ");
        sb.append(str);
        return sb.toString();
    }
}
