package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface that takes an array of strings in one one-way call (transaction 1);
 * StringArrayServiceProxy is its client side.
 */
public interface StringArrayService extends IInterface {
    String DESCRIPTOR = "unnamed.StringArrayService";

    void sendStringArray(String[] array) throws RemoteException;
}
