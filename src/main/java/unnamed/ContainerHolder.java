package unnamed;

import android.view.ViewGroup;

/** The scene root that running transitions are kept for ({@link ChildRemovalListener}). */
public final class ContainerHolder {
    public ViewGroup viewGroup;
}
