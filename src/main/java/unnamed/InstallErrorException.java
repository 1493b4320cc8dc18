/*
 * Wraps an install error code in a StatusException whose Status message reads "Install
 * Error(code): detail". The detail is filled in only when both shared error tables hold the code,
 * and code 0 is refused.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;

public final class InstallErrorException extends StatusException {
    public InstallErrorException(int errorCode) {
        super(new Status(errorCode, messageFor(errorCode)));
        // The check runs after super(), so the message is already built for 0 before the throw.
        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
    }

    public InstallErrorException(Status status) {
        super(status);
    }

    private static String messageFor(int errorCode) {
        Locale locale = Locale.getDefault();
        Integer code = Integer.valueOf(errorCode);
        HashMap messages = ErrorTables.messages;
        String detail = "";
        // detail stays empty unless both tables hold the code, so a code missing from either
        // yields just "Install Error(7): ".
        if (messages.containsKey(code)) {
            HashMap codes = ErrorTables.codes;
            if (codes.containsKey(code)) {
                detail = ((String) messages.get(code)) + " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#" + ((String) codes.get(code)) + ")";
            }
        }
        return String.format(locale, "Install Error(%d): %s", code, detail);
    }
}
