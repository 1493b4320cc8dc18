package unnamed;

import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;

public final class ViewModelFactory implements ViewModelCreator {
    public final int kind;
    public final Object owner;

    public ViewModelFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final BaseViewModel create(Class kclass) {
        int currentKind = this.kind;
        Object currentOwner = this.owner;
        // kclass is ignored. Both kinds build a WallpaperViewModel from the application: kind 0
        // expects a GlassWallpaperActivity owner, any other kind a WallpapersFragmentState.
        switch (currentKind) {
            case 0: {
                return new WallpaperViewModel(((GlassWallpaperActivity) currentOwner).getApplication());
            }
            default: {
                return new WallpaperViewModel(((WallpapersFragmentState) currentOwner).requireActivity().getApplication());
            }
        }
    }
}
