package unnamed;

import com.onesignal.core.internal.operations.GroupComparisonType;

import java.util.Map;

/**
 * Delete-subscription operation that applies to the subscription record and is never grouped with
 * other operations.
 */
public final class DeleteSubscriptionOperation extends UserOperation {
    public final GroupComparisonType groupComparisonType = GroupComparisonType.NONE;

    @Override
    public String getApplyToRecordId() {
        return getSubscriptionId();
    }

    @Override
    public GroupComparisonType getGroupComparisonType() {
        return this.groupComparisonType;
    }

    public DeleteSubscriptionOperation(String appId, String onesignalId, String type, String subscriptionId) {
        this();
        ModelProperties.putString(this, "appId", appId, 12);
        ModelProperties.putString(this, "onesignalId", onesignalId, 12);
        setType(type);
        ModelProperties.putString(this, "subscriptionId", subscriptionId, 12);
    }

    public DeleteSubscriptionOperation() {
        super("delete-subscription");
    }

    @Override
    public String getCreateComparisonKey() {
        // The create key groups at user level, while the modify key below adds the subscription
        // id.
        return getAppId() + ".User." + getOnesignalId();
    }

    @Override
    public String getModifyComparisonKey() {
        return getAppId() + ".User." + getOnesignalId() + ".Subscription." + getSubscriptionId();
    }

    /**
     * Can start only when neither the onesignal id nor the subscription id is still a local id.
     */
    @Override
    public boolean getCanStartExecute() {
        String onesignalId = getOnesignalId();
        if (!LocalIdUtil.isLocalId(onesignalId)) {
            String subscriptionId = getSubscriptionId();
            if (!LocalIdUtil.isLocalId(subscriptionId)) {
                return true;
            }
        }
        return false;
    }

    public final String getAppId() {
        return (String) readProperty("appId", null);
    }

    public final String getOnesignalId() {
        return (String) readProperty("onesignalId", null);
    }

    public final String getSubscriptionId() {
        return (String) readProperty("subscriptionId", null);
    }

    @Override
    public void replaceIds(Map map) {
        // A field is replaced only when its current value is a key in the map. Fields without an
        // entry stay as they are.
        if (map.containsKey(getOnesignalId())) {
            ModelProperties.putString(this, "onesignalId", (String) map.get(getOnesignalId()), 12);
        }
        if (map.containsKey(getSubscriptionId())) {
            ModelProperties.putString(this, "subscriptionId", (String) map.get(getSubscriptionId()), 12);
        }
    }
}
