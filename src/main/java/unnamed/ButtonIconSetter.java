/*
 * Runs on a thread or handler and sets a stored drawable as a MaterialButton's icon. The button,
 * drawable and selector are fixed at construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.button.MaterialButton;

public final class ButtonIconSetter implements Runnable {
    public final int which;
    public final MaterialButton button;
    public final Drawable drawable;

    public ButtonIconSetter(MaterialButton materialButton, Drawable drawable, int which) {
        this.which = which;
        this.button = materialButton;
        this.drawable = drawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Drawable drawable = this.drawable;
        MaterialButton materialButton = this.button;
        // Each value of which, including 0, ends in the same setIcon call with the stored
        // drawable, so the selector does not change the result.
        switch (this.which) {
            case 0:
                int[] iArr = MaterialButton.a0;
                materialButton.setIcon(drawable);
                return;
            default:
                int[] iArr2 = MaterialButton.a0;
                materialButton.setIcon(drawable);
                return;
        }
    }
}
