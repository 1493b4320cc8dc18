package unnamed;

import android.view.WindowInsets;

/**
 * The builder of window insets (WindowInsetsCompat.Builder's implementation): builds empty insets
 * here; the subclasses stand for the builders of newer Android versions.
 */
public class InsetsBuilderCompat {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();

    public WindowInsetsState build() {
        return new WindowInsetsState(builder.build());
    }
}
