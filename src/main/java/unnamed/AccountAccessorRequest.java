/*
 * Packs an account-accessor binder, a ConnectionResult and two boolean flags into a parcelable
 * value. equals resolves each side's binder to an AccountAccessor and compares those together with
 * the ConnectionResult. writeToParcel writes the five fields as entries numbered 1 to 5 between an
 * opening and a closing object header.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.ConnectionResult;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountAccessorRequest extends AbstractSafeParcelable {
    /**
     * Creator that Parcel uses to rebuild instances of this class.
     */
    public static final Parcelable.Creator<AccountAccessorRequest> CREATOR = new ParcelableCreator(15);
    public final int versionCode;
    public final IBinder accountAccessorBinder;
    public final ConnectionResult scopes;
    public final boolean boolFlagFirst;
    public final boolean boolFlagSecond;

    public AccountAccessorRequest(int versionCode, IBinder accountAccessorBinder, ConnectionResult scopes, boolean boolFlagFirst, boolean boolFlagSecond) {
        this.versionCode = versionCode;
        this.accountAccessorBinder = accountAccessorBinder;
        this.scopes = scopes;
        this.boolFlagFirst = boolFlagFirst;
        this.boolFlagSecond = boolFlagSecond;
    }

    @Override
    public final boolean equals(Object other) {
        // Returns true for the same reference and false for null; any other argument falls through
        // to the field checks.
        if (other == null || this == other) return other != null;
        if (!(other instanceof AccountAccessorRequest)) return false;
        AccountAccessorRequest that = (AccountAccessorRequest) other;
        // Only the ConnectionResult and the resolved accessors decide equality; versionCode and
        // both flags are ignored.
        if (!this.scopes.equals(that.scopes)) return false;

        // Resolve each binder to a local accessor or a remote proxy
        AccountAccessor thisAccessor = null;
        IBinder thisBinder = this.accountAccessorBinder;
        if (thisBinder != null) {
            IInterface local = thisBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            // A binder whose local interface is already an AccountAccessor is used directly; any
            // other binder is wrapped in a new AccountAccessorProxy.
            thisAccessor = local instanceof AccountAccessor ? (AccountAccessor) local : new AccountAccessorProxy(thisBinder);
        }
        AccountAccessor thatAccessor = null;
        IBinder thatBinder = that.accountAccessorBinder;
        if (thatBinder != null) {
            IInterface local = thatBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            thatAccessor = local instanceof AccountAccessor ? (AccountAccessor) local : new AccountAccessorProxy(thatBinder);
        }

        // A null-safe comparison, so two null binders match, while a null binder never matches a
        // present one.
        return kotlin.jvm.internal.Intrinsics.areEqual(thisAccessor, thatAccessor);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned position marks where the object starts and is handed to finishObjectHeader
        // after all five fields are written.
        int start = CoroutineBuilder.beginObjectHeader(dest, 20293);
        // Each int-sized field gets a header carrying its field number and a size of 4 before its
        // value, and booleans are written as 1 or 0.
        CoroutineBuilder.writeHeader(dest, 1, 4);
        dest.writeInt(this.versionCode);
        CoroutineBuilder.writeIBinder(dest, 2, this.accountAccessorBinder);
        CoroutineBuilder.writeParcelable(dest, 3, this.scopes, flags);
        CoroutineBuilder.writeHeader(dest, 4, 4);
        dest.writeInt(this.boolFlagFirst ? 1 : 0);
        CoroutineBuilder.writeHeader(dest, 5, 4);
        dest.writeInt(this.boolFlagSecond ? 1 : 0);
        CoroutineBuilder.finishObjectHeader(dest, start);
    }
}
