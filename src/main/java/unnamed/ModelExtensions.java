package unnamed;

import com.onesignal.common.modeling.Model;

/**
 * Model.setStringProperty with its default arguments: defaults says which trailing arguments the
 * caller left out (4: the tag, which is then NORMAL; 8: forcing the change, then false).
 */
public final class ModelExtensions {
    private ModelExtensions() {
    }

    public static void setStringProperty(Model model, String name, String value, String tag, int defaults) {
        model.setStringProperty(name, value, (defaults & 4) != 0 || tag == null ? "NORMAL" : tag, false);
    }
}
