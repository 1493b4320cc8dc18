package unnamed;

import com.onesignal.common.modeling.Model;

/**
 * Property writes of OneSignal's Model with its default arguments: defaults says which of the
 * trailing arguments the caller left out (4: the change tag, NORMAL; 8: forcing the change
 * notification, false).
 */
public final class ModelProperties {
    private ModelProperties() {
    }

    public static void putString(Model model, String name, String value, int defaults) {
        model.setStringProperty(name, value, "NORMAL", false);
    }

    /** Same as putString. */
    public static void setString(Model model, String name, String value, int defaults) {
        putString(model, name, value, defaults);
    }

    public static void putDouble(Model model, String name, Double value) {
        model.setOptDoubleProperty(name, value, "NORMAL", false);
    }

    public static void putBoolean(Model model, String name, Boolean value) {
        model.setOptBooleanProperty(name, value, "NORMAL", false);
    }
}
