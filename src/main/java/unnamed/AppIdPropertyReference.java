/*
 * Exposes the appId getter of ConfigModel as a reusable property reference, with one shared
 * INSTANCE reading the value from whichever owner it is given.
 */
package unnamed;

import com.onesignal.core.internal.config.ConfigModel;

public final class AppIdPropertyReference extends SyntheticPropertyReference {
    public static final AppIdPropertyReference INSTANCE = new AppIdPropertyReference();

    public AppIdPropertyReference() {
        super(ConfigModel.class, "appId", "getAppId()Ljava/lang/String;", 0);
    }

    @Override
    public final Object get(Object owner) {
        // The owner must be a ConfigModel: any other type throws ClassCastException, and null
        // throws NullPointerException.
        return ((ConfigModel) owner).getAppId();
    }
}
