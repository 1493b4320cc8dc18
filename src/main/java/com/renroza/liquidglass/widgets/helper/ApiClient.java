/*
 * Builds one shared Retrofit instance on first use, with Gson conversion and an OkHttp interceptor
 * that adds an X-Api-Key header to every request.
 */
package com.renroza.liquidglass.widgets.helper;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ApiConstants;

public class ApiClient {
    // Base URL of the dashboard API.
    private static final String BASE_URL = "https://www.backend.example/proj/wall_dashboard/api/";
    /**
     * Created lazily by getClient and reused afterwards, so the base URL property is read only on
     * the first call.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(ApiClient::addApiKeyHeader)
                    .build();
            // The system property "liquidglass.wallpaper.api" points the app at another server
            // (for example a local stand-in); BASE_URL is the default.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("liquidglass.wallpaper.api", BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * Runs for every request: the key is decoded again each time, and the request is rebuilt with
     * the header before being passed down the chain.
     */
    public static Response addApiKeyHeader(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String apiConstant = ApiConstants.value;
        // The key is stored Base64-encoded and XOR-masked.
        byte[] key = Base64.decode("Lm8+bxYJBWsPMAkNMy45EWI7LGIVCTQCOystLDcWFBIVEhd3GR0ULm0OEw==", Base64.NO_WRAP);
        for (int i = 0; i < key.length; i++) {
            key[i] ^= 0x5a;
        }
        return chain.proceed(builder.addHeader("X-Api-Key", new String(key, StandardCharsets.US_ASCII)).build());
    }
}
