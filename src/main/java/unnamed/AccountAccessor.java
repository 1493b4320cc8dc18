package unnamed;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Play services' account accessor (com.google.android.gms.common.internal.IAccountAccessor):
 * hands out the account that a client signs in with. AccountAccessorProxy is its client side.
 */
public interface AccountAccessor extends IInterface {
    Account getAccount() throws RemoteException;
}
