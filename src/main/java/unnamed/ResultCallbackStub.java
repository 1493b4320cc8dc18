package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.health.platform.client.error.ErrorStatus;
import androidx.health.platform.client.impl.error.ErrorStatusConverterKt;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.response.AggregateDataResponse;
import androidx.health.platform.client.response.ReadDataRangeResponse;

/**
 * The binder callback through which Health Connect's data service answers one call (its
 * aggregate, granted-permission filter and range read callbacks: kinds 0, 1 and 2): onSuccess
 * (transaction 1) completes the future with the answer, onError (transaction 2) with the
 * exception the error status stands for.
 */
public final class ResultCallbackStub extends Binder implements IInterface {
    public final ResultFuture resultFuture;
    public final int kind;
    public final String descriptor;

    public ResultCallbackStub(ResultFuture resultFuture, int kind) {
        this.resultFuture = resultFuture;
        this.kind = kind;
        switch (kind) {
            case 0:
                descriptor = "androidx.health.platform.client.service.IAggregateDataCallback";
                break;
            case 1:
                descriptor = "androidx.health.platform.client.service.IFilterGrantedPermissionsCallback";
                break;
            default:
                descriptor = "androidx.health.platform.client.service.IReadDataRangeCallback";
                break;
        }
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        if (code == 2) {
            ErrorStatus error = data.readInt() != 0 ? ErrorStatus.CREATOR.createFromParcel(data) : null;
            resultFuture.setException(error != null ? ErrorStatusConverterKt.toException(error) : new RemoteException());
            return true;
        }
        switch (kind) {
            case 0:
                resultFuture.set(data.readInt() != 0 ? AggregateDataResponse.CREATOR.createFromParcel(data) : null);
                break;
            case 1:
                resultFuture.set(data.createTypedArrayList(Permission.CREATOR));
                break;
            default:
                resultFuture.set(data.readInt() != 0 ? ReadDataRangeResponse.CREATOR.createFromParcel(data) : null);
                break;
        }
        return true;
    }
}
