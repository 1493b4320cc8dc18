package unnamed;

import android.content.ComponentName;

/**
 * Holds a user id, a component and flags, all fixed at construction.
 */
public final class ProfileComponent {
    public final int userId;
    public final ComponentName component;
    public final int flags;

    public ProfileComponent(int userId, ComponentName component, int flags) {
        this.userId = userId;
        this.component = component;
        this.flags = flags;
    }
}
