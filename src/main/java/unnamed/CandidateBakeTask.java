package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

/** Bakes one found neighbour on the capture pool. */
public final class CandidateBakeTask implements Runnable {
    public final WidgetConfigureActivity activity;
    public final Context context;
    public final Bitmap bitmap;
    public final int index;
    public final boolean bake;

    public CandidateBakeTask(WidgetConfigureActivity activity, Context context, Bitmap bitmap, int index, boolean bake) {
        this.activity = activity;
        this.context = context;
        this.bitmap = bitmap;
        this.index = index;
        this.bake = bake;
    }

    @Override
    public final void run() {
        activity.bakeCandidate(context, bitmap, index, bake);
    }
}
