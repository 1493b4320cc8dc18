package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * A direct input of back events (navigationevent's DirectNavigationEventInput): once added to a
 * navigation-event dispatcher, dispatcher is the back-press dispatcher it sends them to.
 */
public final class DirectNavigationInput {
    public OnBackPressedDispatcher dispatcher;
}
