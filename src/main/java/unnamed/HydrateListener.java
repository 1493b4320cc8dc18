package unnamed;

import com.onesignal.common.modeling.ISingletonModelStoreChangeHandler;
import com.onesignal.common.modeling.Model;
import com.onesignal.common.modeling.ModelChangedArgs;
import com.onesignal.core.internal.config.ConfigModel;

/**
 * Told of the push SDK's config model (OneSignal's ISingletonModelStoreChangeHandler of
 * ConfigModel): onUpdate when a property of it changed, onHydrate when it was replaced (the tag
 * HYDRATE: by the one the backend sent).
 */
public interface HydrateListener extends ISingletonModelStoreChangeHandler {
    void onUpdate(ModelChangedArgs args, String tag);

    void onHydrate(ConfigModel model, String tag);

    @Override
    default void onModelReplaced(Model model, String tag) {
        onHydrate((ConfigModel) model, tag);
    }

    @Override
    default void onModelUpdated(ModelChangedArgs args, String tag) {
        onUpdate(args, tag);
    }
}
