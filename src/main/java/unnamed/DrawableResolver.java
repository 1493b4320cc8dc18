package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowKt;

/**
 * Loads a drawable resource, vector and animated ones too (AppCompatResources.getDrawable).
 */
public final class DrawableResolver {
    private DrawableResolver() {
    }

    public static Drawable getDrawable(int resId, Context context) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /** No continuation to resume: what freeing a shared flow's slot usually gives back. */
    public static final Continuation[] RELEASED = AbstractSharedFlowKt.EMPTY_RESUMES;
}
