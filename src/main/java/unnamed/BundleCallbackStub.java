package unnamed;

import android.os.Bundle;

/**
 * Binder stub of variant 2 (BundleStub's no-argument constructor): BundleStub.onTransact reads a
 * Bundle for transaction code 2 or 3 and hands it to onCode2 or onCode3.
 */
public abstract class BundleCallbackStub extends BundleStub {
    public abstract void onCode2(Bundle bundle);

    public abstract void onCode3(Bundle bundle);
}
