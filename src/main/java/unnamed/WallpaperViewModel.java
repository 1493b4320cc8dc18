/*
 * Android view model that holds live data for wallpaper categories, wallpapers, the selected index
 * and the loading state, and starts both repository requests as soon as it is built.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.renroza.liquidglass.widgets.helper.WallpaperRepository;

public class WallpaperViewModel extends AndroidViewModel {

    public final WallpaperRepository repository;

    public final MutableLiveData categories =new MutableLiveData();
    public final MutableLiveData wallpapers =new MutableLiveData();
    /**
     * The selection starts at index 0, so observers get a value before any choice is made, while
     * the other fields stay empty until set.
     */
    public final MutableLiveData selected =new MutableLiveData(Integer.valueOf(0));

    public final MutableLiveData loading =new MutableLiveData();

    public WallpaperViewModel(Application application) {
        super(application);
        repository = new WallpaperRepository(application);
        Log.d("WallpaperViewModel", "Loading initial data");
        // Both requests start in the constructor, and live data keeps the latest value for
        // observers that subscribe afterwards.
        repository.getCategories(new CategoriesCallback(this));
        repository.getWallpapers(new WallpapersCallback(this));
    }

}
