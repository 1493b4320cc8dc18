package unnamed;

import com.onesignal.core.internal.operations.Operation;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * An operation of the push SDK's user model (OneSignal's Operation, as the SDK the app bundles
 * has it): besides the served Operation, it keeps the external id of the user it acts for and a
 * type, and rewrites local ids through replaceIds.
 */
public abstract class UserOperation extends Operation {
    public UserOperation(String name) {
        super(name);
    }

    /** The property's value, or what create gives when the model has none (null without create). */
    public final Object readProperty(String name, Function0 create) {
        return getOptAnyProperty(name, create);
    }

    /** The external id of the user the operation acts for, or null. */
    public final String getExternalId() {
        return (String) readProperty("externalId", null);
    }

    public final void setType(String type) {
        ModelProperties.putString(this, "type", type, 12);
    }

    /** Rewrites the ids of the operation that are keys of map to their values; none by default. */
    public void replaceIds(Map map) {
    }

    @Override
    public void translateIds(Map map) {
        replaceIds(map);
    }
}
