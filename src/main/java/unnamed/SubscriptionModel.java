package unnamed;

import com.onesignal.common.modeling.Model;
import com.onesignal.user.internal.subscriptions.SubscriptionType;

/**
 * The model of one subscription of the push SDK's user (OneSignal's SubscriptionModel): its type,
 * address (push token, email or phone number), status, whether the user opted in, the SDK that
 * made it, and whether its address may no longer change (immutable).
 */
public final class SubscriptionModel extends Model implements OptInState {
    public SubscriptionType getType() {
        String type = getOptStringProperty("type", null);
        return type == null ? null : SubscriptionType.valueOf(type);
    }

    public void setSubscriptionType(SubscriptionType type) {
        ModelProperties.putString(this, "type", type.name(), 12);
    }

    @Override
    public String getAddress() {
        String address = getOptStringProperty("address", null);
        return address == null ? "" : address;
    }

    @Override
    public boolean getOptedIn() {
        Boolean optedIn = getOptBooleanProperty("optedIn", null);
        return optedIn == null || optedIn;
    }

    @Override
    public SubscriptionStatus getStatus() {
        String status = getOptStringProperty("status", null);
        return status == null ? SubscriptionStatus.SUBSCRIBED : SubscriptionStatus.valueOf(status);
    }

    public void setPermission(SubscriptionStatus status) {
        ModelProperties.putString(this, "status", status.name(), 12);
    }

    public void setSdk(String sdk) {
        ModelProperties.putString(this, "sdk", sdk, 12);
    }

    public boolean isImmutable() {
        Boolean immutable = getOptBooleanProperty("isImmutable", null);
        return immutable != null && immutable;
    }

    public void setImmutable(boolean immutable) {
        setBooleanProperty("isImmutable", immutable, "NORMAL", false);
    }
}
