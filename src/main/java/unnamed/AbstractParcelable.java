package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe-parcelable result that carries one token (field 1: the token's value); ParcelCreator kind
 * 28 reads it back.
 */
public abstract class AbstractParcelable extends AbstractSafeParcelable {
    public abstract BaseToken getToken();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, getToken().getValue(), false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
