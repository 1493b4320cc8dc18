package unnamed;

import javax.inject.Provider;

/**
 * The in-app update component: it hands out the one {@link UpdateManager} built from its
 * {@link RuntimeBuilder}. {@link #component} holds the process-wide instance, created under the
 * class lock by the first screen that needs it.
 */
public final class UpdateComponent {
    public static UpdateComponent component;

    public final Provider<UpdateManager> managerProvider;

    public UpdateComponent(RuntimeBuilder builder) {
        final Object[] built = new Object[1];
        this.managerProvider = () -> {
            synchronized (built) {
                if (built[0] == null) {
                    built[0] = new UpdateManager(builder.context);
                }
                return (UpdateManager) built[0];
            }
        };
    }
}
