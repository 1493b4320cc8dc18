/*
 * A client for the location services API, bound to a static client key at class load.
 * buildLocationRequest configures a request builder, builds it, and passes the result to
 * executeCall with 0, returning the Task that call gives back.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.zzo;
import com.google.android.gms.tasks.Task;

import android.content.Context;

public final class LocationClient
extends ApiClientBase {
    public static final Api.ClientKey CLIENT_KEY;
    public static final Api locationApi;

    static {
        CLIENT_KEY = new Api.ClientKey();
        locationApi = new Api("LocationServices.API", new SignInClientFactory(4), CLIENT_KEY);
    }

    public final Task buildLocationRequest() {
        LocationRequestBuilder locationRequestBuilder = new LocationRequestBuilder();
        int i = 1 << 1;
        // These fields are all set before build(), so the built call carries forceNow, the
        // priority value and feature id 2414.
        locationRequestBuilder.forceNow = true;
        locationRequestBuilder.priority = zzo.zzp;
        locationRequestBuilder.featureId = 2414;
        return this.executeCall(0, locationRequestBuilder.build());
    }

    public LocationClient(Context context, ClientHost host, Api api, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(context, host, api, options, settings);
    }
}
