package unnamed;

/**
 * Play services' fused-location callback (IFusedLocationProviderCallback) as its binder stub
 * (FusedLocationProviderCallbackStub) hands it on: transaction 1 delivers a status result,
 * transaction 2 reports that the call is complete.
 */
public interface FusedLocationProviderCallback {
    void onResult(StatusResult result);

    void onComplete();
}
