package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

/**
 * Play services' GoogleApi as the app's build names its constructor and call (the served
 * GoogleApi keeps both private): an API's entry point whose calls GoogleApiManager runs on the
 * API's client; executeCall runs a call as a read (method 0) or a write (any other).
 */
public abstract class ApiClientBase extends GoogleApi {
    public final ClientHost host;

    public ApiClientBase(Context context, ClientHost host, Api api, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(context, api, options, settings);
        this.host = host;
    }

    public final Task executeCall(int method, TaskApiCall call) {
        return method == 0 ? doRead(call) : doWrite(call);
    }
}
