/*
 * Abstract Android Binder base that implements HealthDataService and exposes a transaction base
 * constant of zero.
 */
package unnamed;

import android.os.Binder;

public abstract class BinderStubBase extends Binder implements HealthDataService {
    public static final int transactionBase;

    static {
        transactionBase = 0;
    }
}
