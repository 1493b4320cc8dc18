/*
 * Builds a WallpaperViewModel from an Application whatever class is asked for, taking the
 * Application from a GlassWallpaperActivity owner when kind is 0 and from the activity of a
 * WallpapersFragmentState owner otherwise.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final int kind;
    public final Object owner;

    public ViewModelFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends ViewModel> T create(Class<T> kclass) {
        int currentKind = this.kind;
        Object currentOwner = this.owner;
        switch (currentKind) {
            case 0: {
                return (T) new WallpaperViewModel(((GlassWallpaperActivity) currentOwner).getApplication());
            }
            default: {
                return (T) new WallpaperViewModel(((WallpapersFragmentState) currentOwner).requireActivity().getApplication());
            }
        }
    }
}
