package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;

/** Moves the colour strip's scrollbar thumb as the strip scrolls. */
public final class ScrollSyncListener extends RecyclerView.OnScrollListener {
    public final BlurConfigActivity activity;
    public final View track;
    public final View thumb;

    public ScrollSyncListener(BlurConfigActivity activity, View track, View thumb) {
        this.activity = activity;
        this.track = track;
        this.thumb = thumb;
    }

    @Override
    public void onScrolled(RecyclerView list, int dx, int dy) {
        activity.updateHorizontalScrollbar(list, track, thumb);
    }
}
