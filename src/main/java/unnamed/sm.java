package unnamed;

/**
 * Client info whose kind is always ANDROID_FIREBASE. Equality, hash and text all combine that kind
 * with the Android details.
 */
public final class sm extends ClientInfoBase {
    public final AndroidClientDetails androidClientInfo;

    public sm(AndroidClientDetails androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ClientInfoBase) {
            ClientInfoBase other = (ClientInfoBase) obj;
            return ClientKind.ANDROID_FIREBASE.equals(ClientKind.ANDROID_FIREBASE) && this.androidClientInfo.equals(((sm) other).androidClientInfo);
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the kind's hash and the details' hash with the 1000003 multiplier.
        return ((ClientKind.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
    }

    public final String toString() {
        return "ClientInfo{clientType=" + ClientKind.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + '}';
    }
}
