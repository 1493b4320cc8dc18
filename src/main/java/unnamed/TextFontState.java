package unnamed;

import android.graphics.Typeface;

/**
 * The font state of a text view's helper (AppCompatTextHelper): whether an asynchronous font load
 * is still wanted, the typeface it produced and the text style to apply it with.
 */
public final class TextFontState {
    public boolean active;
    public Typeface typeface;
    public int textStyle;
}
