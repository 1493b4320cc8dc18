package unnamed;

import android.widget.ListAdapter;

/**
 * The popup of a spinner (AppCompat's AppCompatSpinner.SpinnerPopup): it lists the spinner's
 * adapter under a prompt and shows with the spinner's text direction and alignment.
 */
public interface ListPopup {
    void setAdapter(ListAdapter adapter);

    CharSequence getPromptText();

    void setPromptText(CharSequence hintText);

    void setHorizontalOriginalOffset(int offset);

    void show(int textDirection, int textAlignment);
}
