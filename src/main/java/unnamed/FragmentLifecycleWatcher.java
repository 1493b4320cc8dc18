package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Callbacks of the lifecycle of the fragments a fragment manager holds
 * (FragmentManager.FragmentLifecycleCallbacks): onFragmentAttached learns of each fragment that
 * attaches to a manager of the app's fragment-manager type u.
 */
public abstract class FragmentLifecycleWatcher extends FragmentManager.FragmentLifecycleCallbacks {

    public void onFragmentAttached(androidx.fragment.app.u manager, Fragment fragment) {
    }

    @Override
    public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
        if (manager instanceof androidx.fragment.app.u) {
            onFragmentAttached((androidx.fragment.app.u) manager, fragment);
        }
    }
}
