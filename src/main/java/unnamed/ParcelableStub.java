package unnamed;

import com.google.android.gms.signin.internal.zac;
import com.google.android.gms.signin.internal.zak;

/**
 * The binder stub through which the sign-in service answers (Play services' sign-in callbacks,
 * the served zac): the answer (zak, a sign-in response) goes to onResult.
 */
public abstract class ParcelableStub extends zac {
    public abstract void onResult(zak response);

    @Override
    public final void zab(zak response) {
        onResult(response);
    }
}
