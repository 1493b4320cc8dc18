/*
 * Binder client for a remote account-accessor interface. getAccount writes the interface token,
 * sends transaction code 2 and rethrows any exception reported in the reply. It then passes the
 * reply and Account.CREATOR to a helper and returns the resulting Account.
 */
package unnamed;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AccountAccessorProxy implements IInterface, AccountAccessor {
    public final IBinder remote;

    public AccountAccessorProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Account getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
        Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(2, data, obtain, 0);
            obtain.readException();
        } catch (RuntimeException e) {
            // The reply parcel is recycled here only on a runtime failure. On success it stays
            // open until the Account has been read from it below.
            obtain.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        Account account = (Account) com.google.android.gms.internal.common.zzc.zza(obtain, Account.CREATOR);
        obtain.recycle();
        return account;
    }
}
