package unnamed;

import com.google.android.material.internal.CheckableImageButton;

/**
 * The start-icon part of a Material text field (Material's StartCompoundLayout) as the text
 * field's runnables read it: its icon button.
 */
public final class Holder {
    public CheckableImageButton button;
}
