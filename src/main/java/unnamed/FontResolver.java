package unnamed;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;

/**
 * Finds the typeface of a font family in a weight, style and synthesis (Compose's
 * FontFamily.Resolver): the typeface comes as a state that holds it.
 */
public interface FontResolver {
    TypefaceValue resolve(FontFamily fontFamily, FontWeight fontWeight, int fontStyle, int fontSynthesis);
}
