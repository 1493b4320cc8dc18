/*
 * Builds Google Play services client objects for several APIs, with the API chosen by the kind
 * fixed at construction. f handles kinds 0 and 1, g handles kinds 2 to 4, and any other kind falls
 * through to the superclass method of the same name. Kind 0 packs sign-in settings into a Bundle
 * for a SignInClient. Kinds 2 to 4 cast the options to the type each client expects before
 * building it.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public final class SignInClientFactory extends AbstractClientBuilder {
    /**
     * Must match the method the caller invokes: a kind handled only by g falls back to super.f
     * when passed to f, and the reverse holds too.
     */
    public final int kind;

    public SignInClientFactory(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public com.google.android.gms.common.internal.a f(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        switch (this.kind) {
            case 0:
                NoArgsKey noArgsKey = (NoArgsKey) options;
                // Calling getClass() on a null clientSettings throws NullPointerException here,
                // before any Bundle is built.
                clientSettings.getClass();
                // The session id is optional; when it is null the sessionId key is left out of the
                // Bundle rather than stored with a default.
                Integer num = clientSettings.zab();
                Bundle bundle = new Bundle();
                // Every sign-in entry is null or false except usePromptModeForAuthCode, which is
                // set to true.
                bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", null);
                if (num != null) {
                    bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", num.intValue());
                }
                bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
                bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
                bundle.putString("com.google.android.gms.signin.internal.serverClientId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
                bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
                bundle.putString("com.google.android.gms.signin.internal.hostedDomain", null);
                bundle.putString("com.google.android.gms.signin.internal.logSessionId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
                return new SignInClient(context, looper, clientSettings, bundle, callbacks, failedListener);
            case 1:
                // Kind 1 never returns a client from f; it always throws the value MiscUtils.put
                // returns for the options.
                throw MiscUtils.put(options);
            default:
                return super.f(context, looper, clientSettings, options, callbacks, failedListener);
        }
    }

    @Override
    public com.google.android.gms.common.internal.a g(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        switch (this.kind) {
            case 2:
                // A ClassCastException here means the options do not match kind 2.
                Api.ApiOptions.NoOptions emptyOptions = (Api.ApiOptions.NoOptions) options;
                return new TelemetryServiceClient(context, looper, 449, clientSettings, callbacks, failedListener);
            case 3:
                // Kind 3 is the only case in g that forwards its options to the client it builds.
                TelemetryLoggingOptions serviceOptions = (TelemetryLoggingOptions) options;
                return new OptionsGmsClient(context, looper, clientSettings, serviceOptions, callbacks, failedListener);
            case 4:
                Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) options;
                return new SimpleGmsClient(context, looper, clientSettings, callbacks, failedListener);
            default:
                return super.g(context, looper, clientSettings, options, callbacks, failedListener);
        }
    }
}
