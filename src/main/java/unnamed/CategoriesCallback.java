package unnamed;

import com.renroza.liquidglass.widgets.helper.Category;
import com.renroza.liquidglass.widgets.helper.WallpaperRepository;

import java.util.List;

/**
 * Hands the wallpaper categories from the repository to the view model; a failure leaves them
 * unset.
 */
public final class CategoriesCallback implements WallpaperRepository.CategoryCallback {
    public final WallpaperViewModel viewModel;

    public CategoriesCallback(WallpaperViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(List<Category> categories) {
        viewModel.categories.postValue(categories);
    }

    @Override
    public void onError(String message) {
        android.util.Log.w("WallpaperViewModel", "Categories: " + message);
    }
}
