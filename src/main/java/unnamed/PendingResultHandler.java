/*
 * Main-looper handler for pending results, dispatched on the message code. Code 2 carries a
 * BasePendingResult and forces it to fail with a timeout status. Code 1 carries a Pair whose
 * second element is a Result. Any other code is logged through Log.wtf together with a fresh
 * Exception so the call site appears in the log.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingResultHandler extends LooperHandler {
    public PendingResultHandler(Looper looper, int mode) {
        super(looper, mode);
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            // A timeout message fails the result with RESULT_TIMEOUT unless it is already ready.
            if (what == 2) {
                ((BasePendingResult) message.obj).forceFailureUnlessReady(Status.RESULT_TIMEOUT);
                return;
            }
            // The builder is sized to the 34-character fixed prefix plus the code's digit count.
            // For example, code 17 gives 34 + 2 = 36 characters.
            int length = String.valueOf(what).length();
            Log.wtf("BasePendingResult", new StringBuilder(length + 34).append("Don't know how to handle message: ").append(what).toString(), new Exception());
            return;
        }
        // Code 1 expects a Pair in obj, and only a null first element goes on to the Result path.
        Pair pair = (Pair) message.obj;
        if (pair.first != null) {
            ThrowingHelpers.throwClassCast();
            return;
        }
        Result resultHolder2 = (Result) pair.second;
        try {
            throw null;
        } catch (RuntimeException e) {
            BasePendingResult.zal(resultHolder2);
            throw e;
        }
    }
}
