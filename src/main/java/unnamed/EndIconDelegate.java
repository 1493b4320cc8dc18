package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * One kind of end icon of a Material text field (its EndIconDelegate, obfuscated): a is the text
 * field, b its end layout, c the context and d the icon. Each kind overrides what it needs of the
 * defaults below (no icon, no listeners, nothing to set up), as Material's delegates do.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout a;
    public final EndCompoundLayout b;
    public final Context c;
    public final CheckableImageButton d;

    public EndIconDelegate(EndCompoundLayout endLayout) {
        this.a = endLayout.a;
        this.b = endLayout;
        this.c = endLayout.getContext();
        this.d = endLayout.q;
    }

    /** The text of the field changed. */
    public void a() {
    }

    /** The icon's content description, or 0 for none. */
    public int c() {
        return 0;
    }

    /** The icon's drawable, or 0 for none. */
    public int d() {
        return 0;
    }

    /** Listens to focus changes of the text field, or null. */
    public View.OnFocusChangeListener e() {
        return null;
    }

    /** Listens to clicks on the icon, or null. */
    public View.OnClickListener f() {
        return null;
    }

    /** Listens to focus changes of the icon, or null. */
    public View.OnFocusChangeListener g() {
        return null;
    }

    /** An EditText was attached to the field. */
    public void l(EditText editText) {
    }

    /** The suffix text was shown or hidden. */
    public void o(boolean visible) {
    }

    /** This kind becomes the field's end icon. */
    public void q() {
    }

    /** This kind stops being the field's end icon. */
    public void r() {
    }

    /** Brings the icon's drawable state up to date with the field. */
    public void updateState() {
        d.refreshDrawableState();
    }
}
