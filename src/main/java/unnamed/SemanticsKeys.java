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

    /** The keys the accessibility helpers read (SemanticsProperties). */
    public static final SemanticsPropertyKey invisibleToUser = SemanticsProperties.INSTANCE.getInvisibleToUser();
    public static final SemanticsPropertyKey contentDescription = SemanticsProperties.INSTANCE.getContentDescription();
    public static final SemanticsPropertyKey toggleState = SemanticsProperties.INSTANCE.getToggleableState();
    public static final SemanticsPropertyKey role = SemanticsProperties.INSTANCE.getRole();
    public static final SemanticsPropertyKey selected = SemanticsProperties.INSTANCE.getSelected();
    public static final SemanticsPropertyKey stateDescription = SemanticsProperties.INSTANCE.getStateDescription();
    public static final SemanticsPropertyKey editableText = SemanticsProperties.INSTANCE.getEditableText();
    public static final SemanticsPropertyKey text = SemanticsProperties.INSTANCE.getText();
    /** The action that shows a translated text in place of the node's own (content capture). */
    public static final SemanticsPropertyKey setTextSubstitution = SemanticsActions.INSTANCE.getSetTextSubstitution();
    public static final SemanticsPropertyKey progressRange = SemanticsProperties.INSTANCE.getProgressBarRangeInfo();
}
