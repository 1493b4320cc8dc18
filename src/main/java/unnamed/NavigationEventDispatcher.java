package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation-event dispatcher of an OnBackPressedDispatcher (LifecycleObserverA.b()): c holds
 * the inputs whose back events it passes to that dispatcher.
 */
public final class NavigationEventDispatcher {
    public final OnBackPressedDispatcher target;
    public final Inputs c = new Inputs();

    public NavigationEventDispatcher(OnBackPressedDispatcher target) {
        this.target = target;
    }

    /** The inputs added to the dispatcher; each is added once and then sends to its target. */
    public final class Inputs {
        public final List<DirectNavigationInput> inputs = new ArrayList<>();

        public void a(DirectNavigationInput input) {
            if (this.inputs.contains(input)) {
                return;
            }
            if (input.dispatcher != null) {
                throw new IllegalStateException("The input is already added to a dispatcher");
            }
            this.inputs.add(input);
            input.dispatcher = NavigationEventDispatcher.this.target;
        }
    }
}
