/*
 * Abstract fragment strict-mode Violation that only passes its Fragment and message string to
 * Violation.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public abstract class FragmentBoundAdapter extends Violation {
    public FragmentBoundAdapter(Fragment fragmentManager, String fragmentName) {
        super(fragmentManager, fragmentName);
    }
}
