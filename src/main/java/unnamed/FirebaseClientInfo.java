package unnamed;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.AndroidClientInfo;

/**
 * Client info whose kind is always ANDROID_FIREBASE. Equality, hash and text all combine that kind
 * with the Android details.
 */
public final class FirebaseClientInfo extends ClientInfoBase {
    public final AndroidClientInfo androidClientInfo;

    public FirebaseClientInfo(AndroidClientInfo androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ClientInfoBase) {
            ClientInfoBase other = (ClientInfoBase) obj;
            return ClientInfo.ClientType.ANDROID_FIREBASE.equals(ClientInfo.ClientType.ANDROID_FIREBASE) && this.androidClientInfo.equals(((FirebaseClientInfo) other).androidClientInfo);
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the kind's hash and the details' hash with the 1000003 multiplier.
        return ((ClientInfo.ClientType.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
    }

    public final String toString() {
        return "ClientInfo{clientType=" + ClientInfo.ClientType.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + '}';
    }
}
