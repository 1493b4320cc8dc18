package unnamed;

import android.view.View;

/**
 * A view slid sideways into place: applyOffset moves it by the offset and shows or hides it once
 * it has arrived ({@link SlideAnimationEndListener}).
 */
public final class SlideTarget {
    public final View view;
    public int position;

    public SlideTarget(View view) {
        this.view = view;
    }

    public void applyOffset(float offset, int position, boolean visible) {
        this.position = position;
        view.setTranslationX(offset);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
