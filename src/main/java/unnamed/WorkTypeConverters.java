package unnamed;

import android.net.NetworkRequest;
import android.os.Build;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

/**
 * The column converters of WorkManager's work-spec table (its WorkTypeConverters): the stored
 * ints and blobs back to states, policies, network types, trigger sets and network requests. All
 * but the network request go through the class path's converters.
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

    /**
     * The stored network request: the count and values of its transports, then of its
     * capabilities. Empty bytes, or a release before API 28, give null (no exact request).
     */
    public static NetworkRequest bytesToNetworkRequest(byte[] bytes) {
        if (Build.VERSION.SDK_INT < 28 || bytes == null || bytes.length == 0) {
            return null;
        }
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            int transports = input.readInt();
            for (int i = 0; i < transports; i++) {
                builder.addTransportType(input.readInt());
            }
            int capabilities = input.readInt();
            for (int i = 0; i < capabilities; i++) {
                builder.addCapability(input.readInt());
            }
            return builder.build();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the stored network request", e);
        }
    }
}
