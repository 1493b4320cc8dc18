/*
 * Parcelable request carrying a version code, an Account, a session id and a GoogleSignInAccount,
 * written as numbered fields into one object block of the Parcel.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInRequestParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInRequestParcel> CREATOR = new ParcelableCreator(14);

    public final int versionCode;

    public final Account account;

    public final int sessionId;

    public final GoogleSignInAccount signInAccount;

    public SignInRequestParcel(int versionCode, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.versionCode = versionCode;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each field is written with its id, inside one object header
        int headerStart = CoroutineBuilder.beginObject(parcel, 20293);
        // Int fields get an explicit header with their id and 4 before the raw writeInt, while the
        // Parcelable fields at ids 2 and 4 go through writeParcelable with the caller's flags.
        CoroutineBuilder.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        CoroutineBuilder.writeParcelable(parcel, 2, this.account, flags);
        CoroutineBuilder.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.sessionId);
        CoroutineBuilder.writeParcelable(parcel, 4, this.signInAccount, flags);
        // Closes the block opened at headerStart, so it must come after every field has been
        // written.
        CoroutineBuilder.finishObject(parcel, headerStart);
    }
}
