/*
 * Retrofit endpoint that returns the combined wallpaper and category feed.
 */
package com.renroza.liquidglass.widgets.helper;

import retrofit2.Call;
import retrofit2.http.GET;

public interface WallpaperApiService {
    @GET("feed.php")
    Call<WallpaperResponse> getWallpapers();
}
