package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Builds the call that reads the device's last known location (the fused location provider's
 * getLastLocation, method featureId), with the features its client needs (priority); forceNow
 * lets Play services install missing features on the way. The read itself goes through the
 * served fused location provider client of the client's context.
 */
public final class LocationRequestBuilder {
    public boolean forceNow;
    public Feature[] priority;
    public int featureId;

    public TaskApiCall build() {
        return TaskApiCall.builder()
                .run((client, completion) -> {
                    TaskCompletionSource source = (TaskCompletionSource) completion;
                    LocationServices.getFusedLocationProviderClient(((com.google.android.gms.common.internal.a) client).getContext())
                            .getLastLocation()
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    source.trySetResult(task.getResult());
                                } else {
                                    source.trySetException(task.getException());
                                }
                            });
                })
                .setFeatures(priority)
                .setAutoResolveMissingFeatures(forceNow)
                .setMethodKey(featureId)
                .build();
    }
}
