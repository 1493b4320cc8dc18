/*
 * Loads the wallpaper feed through Retrofit and then serves wallpapers and categories from memory.
 * fetchData runs the call asynchronously, stores both lists, puts a synthetic all-category entry
 * in front of the categories, and reports to whichever of the two callbacks is non-null.
 * getCategories and getWallpapers return cached data when it exists and call fetchData otherwise.
 * getWallpapersByCategory filters the cached list and remembers the category it was asked for, and
 * later getWallpapers calls reuse that category.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.WidgetHelper;

public class WallpaperRepository {
    private static final String TAG = "WallpaperRepository";
    private final Context context;
    private List<Wallpaper> allWallpapers;
    private List<Category> allCategories;
    /**
     * Category applied when getWallpapers or a successful fetch returns wallpapers; 0 means no
     * filter. Every getWallpapersByCategory call overwrites it.
     */
    private int currentCategoryId = 0;

    public interface WallpaperCallback {
        void onSuccess(List<Wallpaper> wallpapers);
        void onError(String message);
    }

    public interface CategoryCallback {
        void onSuccess(List<Category> categories);
        void onError(String message);
    }

    public WallpaperRepository(Context context) {
        this.context = context;
    }

    public void fetchData(WallpaperCallback wallpaperCallback, CategoryCallback categoryCallback) {
        Log.d(TAG, "Fetching data from API");
        WallpaperApiService apiService = ApiClient.getClient().create(WallpaperApiService.class);
        Call<WallpaperResponse> call = apiService.getWallpapers();
        // enqueue returns at once and results arrive later through Retrofit's callback executor,
        // so callers have no data until onResponse runs.
        call.enqueue(new Callback<WallpaperResponse>() {
            @Override
            public void onResponse(Call<WallpaperResponse> call, Response<WallpaperResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A successful fetch replaces both caches, even when only one callback was
                    // supplied.
                    allWallpapers = response.body().getWallpapers();
                    allCategories = response.body().getCategories();
                    Log.d(TAG, "Wallpapers fetched: " + (allWallpapers != null ? allWallpapers.size() : 0));
                    WidgetHelper.logDebug(new StringBuilder("Categories fetched: "), allCategories != null ? allCategories.size() : 0, TAG);
                    if (allCategories != null) {
                        // The all-category entry goes in front of the feed's categories, and is
                        // added only when the feed sent a category list.
                        List<Category> updatedCategories = new ArrayList<>();
                        updatedCategories.add(Category.createAllCategory());
                        updatedCategories.addAll(allCategories);
                        allCategories = updatedCategories;
                    }
                    if (categoryCallback != null) {
                        categoryCallback.onSuccess(allCategories);
                    }
                    if (wallpaperCallback != null) {
                        // Uses the remembered category, so a refresh after the filter has changed
                        // still returns the filtered set.
                        wallpaperCallback.onSuccess(getWallpapersByCategory(currentCategoryId));
                    }
                } else {
                    // Both callbacks get the same message built from the HTTP status, for example
                    // "Failed to fetch data: 404".
                    String error = "Failed to fetch data: " + response.code();
                    Log.e(TAG, "API response unsuccessful: " + response.code());
                    if (categoryCallback != null) {
                        categoryCallback.onError(error);
                    }
                    if (wallpaperCallback != null) {
                        wallpaperCallback.onError(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<WallpaperResponse> call, Throwable t) {
                Log.e(TAG, "API call failed: " + t.getMessage(), t);
                String error = "Network error: " + t.getMessage();
                if (categoryCallback != null) {
                    categoryCallback.onError(error);
                }
                if (wallpaperCallback != null) {
                    wallpaperCallback.onError(error);
                }
            }
        });
    }

    public void getCategories(CategoryCallback callback) {
        // An empty or missing cache triggers a network fetch that reports only to this callback.
        if (allCategories != null && !allCategories.isEmpty()) {
            callback.onSuccess(allCategories);
        } else {
            fetchData(null, callback);
        }
    }

    public void getWallpapers(WallpaperCallback callback) {
        if (allWallpapers != null && !allWallpapers.isEmpty()) {
            callback.onSuccess(getWallpapersByCategory(currentCategoryId));
        } else {
            fetchData(callback, null);
        }
    }

    public List<Wallpaper> getWallpapersByCategory(int categoryId) {
        // Stored before the empty check, so the choice holds even when there is nothing to filter
        // yet.
        currentCategoryId = categoryId;
        if (allWallpapers == null || allWallpapers.isEmpty()) {
            return new ArrayList<>();
        }
        if (categoryId == 0) {
            // Every branch returns a new list, so callers can change the result without touching
            // the cache.
            return new ArrayList<>(allWallpapers);
        }
        return allWallpapers.stream()
                .filter(wallpaper -> wallpaper.belongsToCategory(categoryId))
                .collect(Collectors.toList());
    }

}
