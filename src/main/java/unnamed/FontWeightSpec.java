package unnamed;

import androidx.compose.ui.text.font.FontWeight;

/** The font weights that text falls back to (Compose FontWeight's companion): NORMAL is 400. */
public final class FontWeightSpec {
    private FontWeightSpec() {
    }

    public static final FontWeight NORMAL = FontWeight.Companion.getNormal();
}
