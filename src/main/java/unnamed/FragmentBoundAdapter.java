package unnamed;

import androidx.fragment.app.m;

/**
 * Only passes the fragment manager and name through to qd5.
 */
public abstract class FragmentBoundAdapter extends qd5 {
    public FragmentBoundAdapter(m fragmentManager, String fragmentName) {
        super(fragmentManager, fragmentName);
    }
}
