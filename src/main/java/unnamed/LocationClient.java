package unnamed;

import android.content.Context;

public final class LocationClient
extends ApiClientBase {
    public static final LocationClientKey CLIENT_KEY;
    public static final LocationApi locationApi;

    static {
        CLIENT_KEY = new LocationClientKey();
        // CLIENT_KEY must be created first because locationApi takes it; swapping these two lines
        // would pass null.
        locationApi = new LocationApi("LocationServices.API", new SignInClientFactory(4), CLIENT_KEY);
    }

    public final LocationTask buildLocationRequest() {
        LocationRequestBuilder locationRequestBuilder = new LocationRequestBuilder();
        int i = 1 << 1;
        locationRequestBuilder.forceNow = true;
        locationRequestBuilder.priority = FeatureConstants.locationFeatures;
        locationRequestBuilder.featureId = 2414;
        // The builder fields are set before build(), so the request carries forceNow, the feature
        // set and id 2414.
        return this.executeCall(0, locationRequestBuilder.build());
    }

    public LocationClient(Context context, ClientHost host, LocationApi api, ApiOptions options, ApiSettings settings) {
        super(context, host, api, options, settings);
    }
}
