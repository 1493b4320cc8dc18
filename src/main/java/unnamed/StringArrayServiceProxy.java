/*
 * Client proxy for StringArrayService that writes the interface token and array into a parcel and
 * sends it through the remote binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class StringArrayServiceProxy implements StringArrayService {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void sendStringArray(String[] array) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(StringArrayService.DESCRIPTOR);
            parcel.writeStringArray(array);
            // Code 1 with flag 1, FLAG_ONEWAY, returns without waiting, hence the null reply
            // parcel.
            remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
