package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;

/** Posted update of the glass screen's horizontal scrollbar (kind 0 first show, 1 a retry). */
public final class ScrollbarUpdater implements Runnable {
    public final BlurConfigActivity activity;
    public final RecyclerView list;
    public final View track;
    public final View thumb;
    public final int kind;

    public ScrollbarUpdater(BlurConfigActivity activity, RecyclerView list, View track, View thumb, int kind) {
        this.activity = activity;
        this.list = list;
        this.track = track;
        this.thumb = thumb;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.updateHorizontalScrollbar(list, track, thumb);
    }
}
