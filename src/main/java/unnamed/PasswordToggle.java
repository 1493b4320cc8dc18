package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * The password-toggle end icon of a Material text field (its PasswordToggleEndIconDelegate) as its
 * click listener sees it: the field's EditText; the icon is checked while the password shows.
 */
public final class PasswordToggle extends EndIconDelegate {
    public EditText textField;

    public PasswordToggle(EndCompoundLayout endLayout) {
        super(endLayout);
    }

    @Override
    public void updateState() {
        d.setChecked(textField != null && !(textField.getTransformationMethod() instanceof PasswordTransformationMethod));
        super.updateState();
    }
}
