package unnamed;

import java.util.ArrayList;
import androidx.collection.ArrayMap;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

/**
 * Listener which removes the owner from the list kept for its container
 * and then stops listening to it.
 */
public final class ChildRemovalListener extends TransitionListenerAdapter {

    public final ContainerHolder container;
    public final ArrayMap listsByContainer;

    public ChildRemovalListener(ContainerHolder container, ArrayMap listsByContainer) {
        this.container = container;
        this.listsByContainer = listsByContainer;
    }

    @Override
    public final void onTransitionEnd(Transition animatingOwner) {
        // The owner is removed from the container's list before this listener detaches from it.
        var viewGroup = this.container.viewGroup;
        var listsUseless = this.listsByContainer;
        // If no list is found for this view group, remove throws NullPointerException and the
        // detach below is never reached.
        var list = (ArrayList) listsUseless.get(viewGroup);
        list.remove(animatingOwner);

        // Stop listening to the owner.
        animatingOwner.removeListener(this);
    }
}
