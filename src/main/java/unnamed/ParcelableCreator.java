package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable.Creator of the safe-parcelable classes, chosen by kind (13: ParcelableRecord; 11:
 * ParcelableStatusResult, 14: SignInRequestParcel, 15: AccountAccessorRequest, 29:
 * StatusResult, 7: IdListParcelable, 16: IntentParcelable): reads the fields written by their
 * writeToParcel back by field id, skipping unknown ones.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 13:
                return readRecord(parcel);
            case 11:
                return readStatusMessageResult(parcel);
            case 14:
                return readSignInRequest(parcel);
            case 15:
                return readAccountAccessorRequest(parcel);
            case 29:
                return readStatusResult(parcel);
            case 7:
                return readIdList(parcel);
            case 16:
                return readIntent(parcel);
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind + " reads no class");
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 13:
                return new ParcelableRecord[size];
            case 11:
                return new ParcelableStatusResult[size];
            case 14:
                return new SignInRequestParcel[size];
            case 15:
                return new AccountAccessorRequest[size];
            case 29:
                return new StatusResult[size];
            case 7:
                return new IdListParcelable[size];
            case 16:
                return new IntentParcelable[size];
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind + " reads no class");
        }
    }

    private static ParcelableRecord readRecord(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int id = 0;
        int type = 0;
        int flags = 0;
        long startMillis = 0L;
        long endMillis = 0L;
        String title = null;
        String note = null;
        int priority = 0;
        int status = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: id = SafeParcelReader.readInt(parcel, header); break;
                case 2: type = SafeParcelReader.readInt(parcel, header); break;
                case 3: flags = SafeParcelReader.readInt(parcel, header); break;
                case 4: startMillis = SafeParcelReader.readLong(parcel, header); break;
                case 5: endMillis = SafeParcelReader.readLong(parcel, header); break;
                case 6: title = SafeParcelReader.createString(parcel, header); break;
                case 7: note = SafeParcelReader.createString(parcel, header); break;
                case 8: priority = SafeParcelReader.readInt(parcel, header); break;
                case 9: status = SafeParcelReader.readInt(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRecord(id, type, flags, startMillis, endMillis, title, note, priority, status);
    }

    private static ParcelableStatusResult readStatusMessageResult(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        java.util.ArrayList results = null;
        String statusMessage = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: results = SafeParcelReader.createStringList(parcel, header); break;
                case 2: statusMessage = SafeParcelReader.createString(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableStatusResult(statusMessage, results);
    }

    private static SignInRequestParcel readSignInRequest(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        android.accounts.Account account = null;
        int sessionId = 0;
        com.google.android.gms.auth.api.signin.GoogleSignInAccount signInAccount = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: versionCode = SafeParcelReader.readInt(parcel, header); break;
                case 2: account = SafeParcelReader.createParcelable(parcel, header, android.accounts.Account.CREATOR); break;
                case 3: sessionId = SafeParcelReader.readInt(parcel, header); break;
                case 4: signInAccount = SafeParcelReader.createParcelable(parcel, header, com.google.android.gms.auth.api.signin.GoogleSignInAccount.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInRequestParcel(versionCode, account, sessionId, signInAccount);
    }

    private static AccountAccessorRequest readAccountAccessorRequest(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        android.os.IBinder accessor = null;
        com.google.android.gms.common.ConnectionResult result = null;
        boolean first = false;
        boolean second = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: versionCode = SafeParcelReader.readInt(parcel, header); break;
                case 2: accessor = SafeParcelReader.readIBinder(parcel, header); break;
                case 3: result = SafeParcelReader.createParcelable(parcel, header, com.google.android.gms.common.ConnectionResult.CREATOR); break;
                case 4: first = SafeParcelReader.readBoolean(parcel, header); break;
                case 5: second = SafeParcelReader.readBoolean(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountAccessorRequest(versionCode, accessor, result, first, second);
    }

    private static StatusResult readStatusResult(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        com.google.android.gms.common.api.Status status = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: status = SafeParcelReader.createParcelable(parcel, header, com.google.android.gms.common.api.Status.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusResult(status);
    }

    private static IdListParcelable readIdList(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int id = 0;
        java.util.ArrayList items = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: id = SafeParcelReader.readInt(parcel, header); break;
                case 2:
                    items = new java.util.ArrayList();
                    SafeParcelReader.readList(parcel, header, items, IdListParcelable.class.getClassLoader());
                    break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IdListParcelable(id, items);
    }

    private static IntentParcelable readIntent(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        android.content.Intent intent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: intent = SafeParcelReader.createParcelable(parcel, header, android.content.Intent.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntentParcelable(intent);
    }
}
