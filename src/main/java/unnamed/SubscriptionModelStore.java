package unnamed;

import com.onesignal.common.modeling.ModelStore;

import org.json.JSONObject;

/**
 * The store of the user's subscription models (OneSignal's SubscriptionModelStore), kept in memory.
 */
public final class SubscriptionModelStore extends ModelStore<SubscriptionModel> {
    @Override
    public SubscriptionModel create(JSONObject json) {
        SubscriptionModel model = new SubscriptionModel();
        if (json != null) {
            model.initializeFromJson(json);
        }
        return model;
    }
}
