/*
 * A binder base whose behaviour is picked by a variant number fixed at construction. onTransact
 * checks each incoming call and routes it to one of four overridable handlers; variant 2 instead
 * decodes a Bundle itself and passes it to a BundleCallbackStub method. Codes above the
 * transaction range are offered to Binder first. Other codes must carry the interface descriptor
 * attached in the constructor. The handler defaults return false, which reports the code as not
 * handled.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class BundleStub extends Binder implements IInterface {
    public final int variant;

    /**
     * The no-argument constructor selects variant 2 without attaching an interface descriptor.
     */
    public BundleStub() {
        this.variant = 2;
    }

    public BundleStub(String descriptor, int variant) {
        this.variant = variant;
        // Every variant attaches this object under the given descriptor, so a same-process
        // queryLocalInterface for that descriptor returns this object.
        switch (variant) {
            case 1:
                attachInterface(this, descriptor);
                return;
            case 2:
                attachInterface(this, descriptor);
                return;
            case 3:
                attachInterface(this, descriptor);
                return;
            case 4:
                attachInterface(this, descriptor);
                return;
            default:
                attachInterface(this, descriptor);
                return;
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        // Every branch returns this object itself.
        switch (this.variant) {
            case 0:
                return this;
            case 1:
                return this;
            case 2:
                return this;
            case 3:
                return this;
            default:
                return this;
        }
    }

    /**
     * All four default handlers return false, which onTransact hands back to the caller as "not
     * handled".
     */
    public boolean handleDefault(Parcel data, int code) { return false; }

    public boolean handleFlagged(Parcel data, int code) { return false; }

    public boolean handleOptional(int code, Parcel data, Parcel reply) {
        return false;
    }

    public boolean handleRequest(int code, Parcel data, Parcel reply) { return false; }

    // Codes above 0xFFFFFF are system transactions and go to Binder first
    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int variant = this.variant;
        boolean handled = false;
        boolean result = true;
        // Variant 0 uses handleRequest, 1 handleFlagged, 3 handleOptional, 2 its own Bundle
        // decoding, and any other value handleDefault. In each branch, a system code that Binder
        // does not handle still falls through to that handler.
        switch (variant) {
            case 0:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return result;
                    }
                } else {
                    // enforceInterface throws a SecurityException when the descriptor the caller
                    // wrote does not match, so a mismatched call never reaches a handler.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                result = handleRequest(code, data, reply);
                return result;
            case 1:
                if (code > 16777215) {
                    handled = super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return !handled ? handleFlagged(data, code) : result;
            case 2: {
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                // A variant-2 object that is not a BundleCallbackStub makes this cast throw a
                // ClassCastException.
                BundleCallbackStub stub = (BundleCallbackStub) this;
                // Only codes 2 and 3 are accepted; any other code returns false.
                if (code != 2) {
                    if (code != 3) {
                        return handled;
                    }
                    Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                    int flag = com.google.android.gms.internal.cloudmessaging.zza.zza;
                    // A leading int of 0 stands for a null Bundle; otherwise the Bundle that
                    // follows is read with Bundle.CREATOR.
                    Bundle bundle = data.readInt() != 0 ? creator.createFromParcel(data) : null;
                    int dataAvail = data.dataAvail();
                    // Any bytes left after the Bundle reject the whole call, so the callback never
                    // sees a partly read parcel. For example, 8 leftover bytes throw with "unread
                    // size: 8".
                    if (dataAvail > 0) {
                        throw new BadParcelableException(StringFormatter.concat("Parcel data not fully consumed, unread size: ", dataAvail));
                    }
                    stub.onCode3(bundle);
                } else {
                    Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                    int flag = com.google.android.gms.internal.cloudmessaging.zza.zza;
                    Bundle bundle = data.readInt() != 0 ? creator.createFromParcel(data) : null;
                    int dataAvail = data.dataAvail();
                    if (dataAvail > 0) {
                        throw new BadParcelableException(StringFormatter.concat("Parcel data not fully consumed, unread size: ", dataAvail));
                    }
                    stub.onCode2(bundle);
                }
                // Both accepted codes report the transaction as handled.
                return true;
            }
            case 3:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return result;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                result = handleOptional(code, data, reply);
                return result;
            default:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return result;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                result = handleDefault(data, code);
                return result;
        }
    }
}
