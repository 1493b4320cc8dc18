package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout with the inflater of a view's context.
 */
public final class ViewInflater {
    private ViewInflater() {
    }

    public static View inflate(View contextView, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(contextView.getContext()).inflate(layoutRes, root, attachToRoot);
    }
}
