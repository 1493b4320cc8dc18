/*
 * Binder stub under the ICertData descriptor that represents a 25-byte certificate; subclasses
 * supply the bytes through getCertificateBytes. The constructor caches Arrays.hashCode of the
 * bytes, and equals checks that hash before comparing the byte contents. handleOptional answers
 * code 1 with the bytes wrapped in a ByteArrayWrapper binder and code 2 with the hash.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public abstract class GoogleCertificate extends BundleStub implements IInterface {
  public final int certHash;

  public GoogleCertificate(byte[] certBytes) {
    super("com.google.android.gms.common.internal.ICertData", 3);
    // Any length other than 25 is rejected through Preconditions.checkArgument(false), which
    // throws.
    if (certBytes.length != 25) {
      com.google.android.gms.common.internal.Preconditions.checkArgument(false);
      throw null;
    }
    // Equal byte contents give equal hashes, so hashCode and the hash prefilter in equals agree
    // with the byte comparison.
    this.certHash = Arrays.hashCode(certBytes);
  }

  @Override
  public final boolean equals(Object other) {
    boolean isCertificate = other instanceof GoogleCertificate;
    try {
      // Keeps the RemoteException handler reachable for the compiler.
      if (false) {
        throw (RemoteException) null;
      }
      if (isCertificate) {
        GoogleCertificate otherCert = (GoogleCertificate) other;
        // Different hashes prove the bytes differ, so the possibly remote byte fetch happens only
        // when the hashes match.
        if (otherCert.certHash == this.certHash) {
          byte[] otherBytes = otherCert.getCertificateBytes();
          byte[] unwrapped = (byte[]) new ByteArrayWrapper(otherBytes).bytes;
          return Arrays.equals(getCertificateBytes(), unwrapped);
        }
      }
      return false;
    } catch (RemoteException e) {
      Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
      return false;
    }
  }

  public abstract byte[] getCertificateBytes();

  @Override
  public final int hashCode() {
    return this.certHash;
  }

  @Override
  public final boolean handleOptional(int code, Parcel data, Parcel reply) {
    // Code 1 replies with the certificate bytes as a binder and code 2 with the cached hash. Any
    // other code returns false to mark it as unhandled.
    if (code == 1) {
      byte[] certBytes = getCertificateBytes();
      ByteArrayWrapper wrapper = new ByteArrayWrapper(certBytes);
      reply.writeNoException();
      int unusedState = com.google.android.gms.internal.base.zap.zaa;
      reply.writeStrongBinder(wrapper);
      return true;
    } else {
      if (code == 2) {
        reply.writeNoException();
        reply.writeInt(this.certHash);
        return true;
      }
      return false;
    }
  }
}
