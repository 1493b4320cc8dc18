/*
 * Binder interface whose onResult and onEvent calls pass a name, a Bundle and a callback, and may
 * throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {
    void onResult(String name, Bundle extras, ResultCallback2 resultCallback) throws RemoteException;

    void onEvent(String name, Bundle extras, EventCallback eventCallback) throws RemoteException;
}
