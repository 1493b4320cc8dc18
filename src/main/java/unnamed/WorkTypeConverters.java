package unnamed;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.Set;

/**
 * The column converters of WorkManager's work-spec table (its WorkTypeConverters): the stored
 * ints and blobs back to states, policies, network types, trigger sets and network requests,
 * through the class path's converters.
 */
public final class WorkTypeConverters {
    private WorkTypeConverters() {
    }

    public static WorkInfo.State intToWorkState(int value) {
        return androidx.work.impl.model.WorkTypeConverters.intToState(value);
    }

    public static BackoffPolicy intToBackoffMode(int value) {
        return androidx.work.impl.model.WorkTypeConverters.intToBackoffPolicy(value);
    }

    public static NetworkType intToNetworkKind(int value) {
        return androidx.work.impl.model.WorkTypeConverters.intToNetworkType(value);
    }

    public static OutOfQuotaPolicy intToQuotaPolicy(int value) {
        return androidx.work.impl.model.WorkTypeConverters.intToOutOfQuotaPolicy(value);
    }

    public static Set<Constraints.ContentUriTrigger> bytesToContentUriTriggers(byte[] bytes) {
        return androidx.work.impl.model.WorkTypeConverters.byteArrayToSetOfTriggers(bytes);
    }

    /** The stored network request (its transports, then its capabilities). */
    public static NetworkRequestCompat bytesToNetworkRequest(byte[] bytes) {
        return androidx.work.impl.model.WorkTypeConverters.toNetworkRequest$work_runtime_release(bytes);
    }
}
