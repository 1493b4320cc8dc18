/*
 * OkHttp interceptor that passes every request chain to ApiClient.addApiKeyHeader and returns the
 * response that call produces.
 */
package unnamed;

import com.renroza.liquidglass.widgets.helper.ApiClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ApiInterceptor implements Interceptor
{
    @Override
    public Response intercept( Interceptor.Chain chain ) throws IOException
    {
        return ApiClient.addApiKeyHeader( chain );
    }
}
