package unnamed;

import android.content.ComponentName;

/**
 * What a Play services binding binds to (GmsClientSupervisor's connection config): a service
 * action in a package, or a component.
 */
public final class ServiceConfig {
    public final String action;
    public final String packageName;
    public final ComponentName componentName;

    public ServiceConfig(String action, String packageName, ComponentName componentName) {
        this.action = action;
        this.packageName = packageName;
        this.componentName = componentName;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ServiceConfig)) {
            return false;
        }
        ServiceConfig config = (ServiceConfig) other;
        return java.util.Objects.equals(action, config.action) && java.util.Objects.equals(packageName, config.packageName) && java.util.Objects.equals(componentName, config.componentName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(action, packageName, componentName);
    }
}
