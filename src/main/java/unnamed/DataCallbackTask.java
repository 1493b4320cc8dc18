/*
 * Receives observed wallpaper lists and hands them to one of two consumers, chosen by kind. Kind 0
 * copies a non-empty list into a WallpaperAdapter owned by GlassWallpaperActivity and shows the
 * list view if filtering kept anything. Any other kind logs the size and posts the list to a
 * wallpapers fragment state after a delay. Owner and target are untyped, so each must match the
 * class its kind casts it to.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;

import java.util.ArrayList;
import java.util.List;

public final class DataCallbackTask implements Observer<Object> {
    public final int kind;
    public final Object owner;
    public final Object target;

    public DataCallbackTask(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                GlassWallpaperActivity glassWallpaperActivity = (GlassWallpaperActivity) owner;
                WallpaperAdapter wallpaperAdapter = (WallpaperAdapter) target;
                List wallpapers = (List) value;
                String[] names = GlassWallpaperActivity.NAMES;
                // Null or empty emissions are ignored, so the adapter keeps its previous
                // wallpapers instead of being cleared.
                if (wallpapers != null && !wallpapers.isEmpty()) {
                    // Clear followed by addAll replaces the adapter's master list in place, and
                    // refreshFiltered then rebuilds the filtered list from it.
                    ArrayList allWallpapers = wallpaperAdapter.allWallpapers;
                    allWallpapers.clear();
                    allWallpapers.addAll(wallpapers);
                    wallpaperAdapter.refreshFiltered();
                    // The list is shown only if filtering leaves at
                    // least one item. Otherwise the views keep their current visibility.
                    if (wallpaperAdapter.filteredWallpapers.size() != 0) {
                        ((RecyclerView) glassWallpaperActivity.binding.wallpaperList).setVisibility(View.VISIBLE);
                        ((TextView) glassWallpaperActivity.binding.emptyView).setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            default:
                WallpapersFragmentState wallpapersFragmentState = (WallpapersFragmentState) owner;
                RecyclerView recyclerView = (RecyclerView) target;
                List received = (List) value;
                // A null emission is logged as the text null rather than throwing.
                Log.d("WallpapersFragment", "Received wallpapers: " + (received != null ? Integer.valueOf(received.size()) : "null"));
                if (received != null && !received.isEmpty()) {
                    // The delay keeps the loading state up for at least 2000 ms from
                    // loadStartTime. If 500 ms have passed, the post waits 1500 ms; once 2000 ms
                    // or more have passed, max clamps the delay to 0.
                    wallpapersFragmentState.handler.postDelayed(new ActionRunnable(25, wallpapersFragmentState, received, recyclerView), Math.max(0L, 2000 - (System.currentTimeMillis() - wallpapersFragmentState.loadStartTime)));
                    break;
                }
                break;
        }
    }
}
