package unnamed;

import java.util.ArrayList;

/** Animators run together, with the listener told when they start and all end. */
public final class AnimatorGroup {
    public final ArrayList animators = new ArrayList();
    public Object listener;
    public boolean running;
}
