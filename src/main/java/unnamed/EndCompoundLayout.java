package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The end part of a Material text field (its EndCompoundLayout, obfuscated): the end icon q, the
 * icon's long-click listener y and the suffix text z, in the layout of the field a.
 */
public final class EndCompoundLayout extends LinearLayout {
    public final TextInputLayout a;
    public final CheckableImageButton q;
    public View.OnLongClickListener y;
    public CharSequence z;

    public EndCompoundLayout(TextInputLayout textInputLayout) {
        super(textInputLayout.getContext());
        this.a = textInputLayout;
        this.q = new CheckableImageButton(getContext());
        addView(q);
    }

    /** Whether the end icon shows. */
    public boolean d() {
        return q.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the end icon. */
    public void setShown(boolean shown) {
        q.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
