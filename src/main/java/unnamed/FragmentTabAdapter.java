/*
 * Fragment strict-mode violation that carries the offending fragment and a message string.
 */
package unnamed;

import androidx.fragment.app.strictmode.Violation;

public final class FragmentTabAdapter extends Violation
{
    public FragmentTabAdapter( androidx.fragment.app.Fragment fm, String name )
    {
        super( fm, name );
    }
}
