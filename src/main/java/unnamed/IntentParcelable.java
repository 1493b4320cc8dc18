/*
 * SafeParcelable wrapper that writes its Intent as field 1 between a header begun and finished
 * through CoroutineBuilder. CREATOR rebuilds instances.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntentParcelable> CREATOR = new ParcelableCreator(16);
    public final Intent intent;

    public IntentParcelable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finishHeader needs the start position that beginHeader returned.
        int headerStart = CoroutineBuilder.beginHeader(dest, 20293);
        CoroutineBuilder.writeParcelable(dest, 1, this.intent, flags);
        CoroutineBuilder.finishHeader(dest, headerStart);
    }
}
