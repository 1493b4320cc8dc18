package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.zak;

/**
 * The client of Play services' sign-in service (SignInClientImpl, service 44), built with the
 * sign-in options in extras; signIn asks the service to resolve the account the client settings
 * name, the answer going to the callbacks stub.
 */
public final class SignInClient extends com.google.android.gms.common.internal.a {
    public static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInService";

    public final ClientSettings settings;
    public final Bundle extras;

    public SignInClient(Context context, Looper looper, ClientSettings settings, Bundle extras, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        super(context, looper, 44, settings, callbacks, failedListener);
        this.settings = settings;
        this.extras = extras;
    }

    @Override
    public String j() {
        return DESCRIPTOR;
    }

    @Override
    public String k() {
        return "com.google.android.gms.signin.service.START";
    }

    @Override
    public IInterface a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local != null ? local : new RemoteServiceProxy(binder, DESCRIPTOR, 0);
    }

    @Override
    protected Bundle getGetServiceRequestExtraArgs() {
        if (!getContext().getPackageName().equals(settings.getRealClientPackageName())) {
            extras.putString("com.google.android.gms.signin.internal.realClientPackageName", settings.getRealClientPackageName());
        }
        return extras;
    }

    /**
     * Asks the service to sign in the account of the client settings (call 12); the answer comes
     * to callbacks. When the service can't be reached, callbacks hear of an internal error (8).
     */
    public void signIn(ParcelableStub callbacks) {
        Account account = settings.getAccountOrDefault();
        Integer sessionId = settings.zab();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            new SignInRequestParcel(2, account, sessionId == null ? 0 : sessionId, null).writeToParcel(data, 0);
            data.writeStrongBinder(callbacks);
            getService().asBinder().transact(12, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            callbacks.zab(failedResponse(new ConnectionResult(8, null)));
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** A sign-in answer carrying only a failed connection result. */
    private static zak failedResponse(ConnectionResult result) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeInt(parcel, 1, 1);
            SafeParcelWriter.writeParcelable(parcel, 2, result, 0, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return zak.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
