package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

/**
 * Material's PickerFragment: a picker page whose selection-change observers (ViewStateObserver)
 * are each told of a refresh and of a new selection.
 */
public abstract class ObserverFragment extends Fragment {
    public final LinkedHashSet<ViewStateObserver> observers = new LinkedHashSet<>();
}
