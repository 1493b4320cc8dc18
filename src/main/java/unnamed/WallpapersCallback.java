package unnamed;

import com.renroza.liquidglass.widgets.helper.Wallpaper;
import com.renroza.liquidglass.widgets.helper.WallpaperRepository;

import java.util.List;

/**
 * Hands the wallpapers from the repository to the view model. Either way loading ends (loading
 * becomes false); after a failure the wallpapers stay as they were, so the screen can tell a
 * failed request from a list.
 */
public final class WallpapersCallback implements WallpaperRepository.WallpaperCallback {
    public final WallpaperViewModel viewModel;

    public WallpapersCallback(WallpaperViewModel viewModel) {
        this.viewModel = viewModel;
        // Set at once (callbacks are made on the main thread): a posted value could be overtaken
        // by a fast answer's "false" and end loading before the wallpapers arrive.
        viewModel.loading.setValue(Boolean.TRUE);
    }

    @Override
    public void onSuccess(List<Wallpaper> wallpapers) {
        viewModel.wallpapers.postValue(wallpapers);
        viewModel.loading.postValue(Boolean.FALSE);
    }

    @Override
    public void onError(String message) {
        android.util.Log.w("WallpaperViewModel", "Wallpapers: " + message);
        viewModel.loading.postValue(Boolean.FALSE);
    }
}
