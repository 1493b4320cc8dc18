package unnamed;

import android.view.WindowInsets;

/**
 * The builder of window insets (WindowInsetsCompat's BuilderImpl): starts empty or from the given
 * insets and builds new insets.
 */
public class PlaceholderBase {
    public final WindowInsets.Builder builder;

    public PlaceholderBase() {
        this.builder = new WindowInsets.Builder();
    }

    public PlaceholderBase(InsetsHolder insets) {
        this.builder = new WindowInsets.Builder(insets.platform);
    }

    public InsetsHolder build() {
        return InsetsHolder.wrap(null, builder.build());
    }
}
