package unnamed;

import android.app.Application;
import android.util.Log;

import com.renroza.liquidglass.widgets.helper.WallpaperRepository;

public class WallpaperViewModel extends ApplicationViewModel {

    public final WallpaperRepository repository;

    public final ObjectWrapper categories =new ObjectWrapper();
    public final ObjectWrapper wallpapers =new ObjectWrapper();
    /**
     * The selected index starts at 0.
     */
    public final ObjectWrapper selected =new ObjectWrapper(Integer.valueOf(0));

    public final ObjectWrapper loading =new ObjectWrapper();

    public WallpaperViewModel(Application application) {
        super(application);
        repository = new WallpaperRepository(application);
        Log.d("WallpaperViewModel", "Loading initial data");
        // Both loads start at construction. Results come back through callbacks built with this
        // view model.
        repository.getCategories(new CategoriesCallback(this));
        repository.getWallpapers(new WallpapersCallback(this));
    }

}
