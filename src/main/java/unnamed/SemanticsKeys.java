package unnamed;

import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.semantics.SemanticsProperties;

/**
 * Semantics property keys that semantics nodes read (Compose SemanticsProperties).
 */
public final class SemanticsKeys {
    private SemanticsKeys() {}

    public static final SemanticsPropertyKey roleKey = SemanticsProperties.INSTANCE.getRole();
    public static final SemanticsPropertyKey labelsKey = SemanticsProperties.INSTANCE.getContentDescription();

    /** Set on a node that can take autofilled text (SemanticsActions.OnAutofillText). */
    public static final SemanticsPropertyKey AUTOFILL_ACTION = SemanticsActions.INSTANCE.getOnAutofillText();

    /** Set on a node that says what content it holds for autofill (SemanticsProperties.ContentType). */
    public static final SemanticsPropertyKey AUTOFILL_CONTENT = SemanticsProperties.INSTANCE.getContentType();
}
