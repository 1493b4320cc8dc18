package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

/**
 * View helpers of the custom views and settings screens: per-view state that the screens share,
 * and the styleable attribute data that layout inspectors read.
 */
public final class ViewCompatCache {

    /** Per-view state shared by the screens that use this class. */
    public static final WeakHashMap<View, Object> cache = new WeakHashMap<>();
    public static final WeakHashMap<View, Object> tags = cache;

    private ViewCompatCache() {}

    /** Records the attributes a view was built from, as ViewCompat does for layout inspection. */
    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs,
            TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray,
                defStyleAttr, defStyleRes);
    }
}
