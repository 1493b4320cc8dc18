/*
 * Updates a view in response to drawable events, with the behaviour picked by a kind number. Kinds
 * 0 and 1 act on a CircularProgressView and ignore the drawable. Other kinds tint the drawable
 * from a MaterialCheckBox's y color list; applyTintState does work only for kind 2.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class ViewDrawableUpdater {
    public DrawableCallback callback;
    public final int kind;
    public final View view;

    public ViewDrawableUpdater(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    public final void applyDrawable(Drawable drawable) {
        int i = this.kind;
        View view = this.view;
        // Kind 0 turns indeterminate mode off first, then replays the pending progress value and
        // animate flag stored on the view.
        switch (i) {
            case 0:
                CircularProgressView circularProgressView = (CircularProgressView) view;
                circularProgressView.setIndeterminate(false);
                circularProgressView.applyProgress(circularProgressView.pendingProgress, circularProgressView.pendingProgressAnimated);
                return;
            case 1:
                CircularProgressView progressView = (CircularProgressView) view;
                // Kind 1 applies the pending visibility only while visibilityLocked is false; when
                // locked, the pending value is left unapplied.
                if (!progressView.visibilityLocked) {
                    progressView.setVisibility(progressView.pendingVisibility);
                    return;
                }
                return;
            // Every kind other than 0 and 1, not just 2, reaches this branch and casts the view to
            // MaterialCheckBox. With a null y list the drawable keeps its current tint.
            default:
                ColorStateList colorStateList = ((MaterialCheckBox) view).y;
                if (colorStateList != null) {
                    drawable.setTintList(colorStateList);
                    return;
                }
                return;
        }
    }

    public void applyTintState(Drawable drawable) {
        switch (this.kind) {
            case 2:
                MaterialCheckBox materialCheckBox = (MaterialCheckBox) this.view;
                ColorStateList colorStateList = materialCheckBox.y;
                if (colorStateList != null) {
                    // Looks up the color for the checkbox's C state, and falls back to the list's
                    // default color when that state has no entry.
                    drawable.setTint(colorStateList.getColorForState(materialCheckBox.C, colorStateList.getDefaultColor()));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void releaseDrawable(Drawable drawable) {
    }
}
