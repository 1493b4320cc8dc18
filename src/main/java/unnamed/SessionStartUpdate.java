package unnamed;

import com.onesignal.core.internal.operations.GroupComparisonType;

/**
 * The operation telling the backend that a session of the user started (OneSignal's
 * TrackSessionStartOperation, as the app's SDK has it, with the user's external id).
 */
public final class SessionStartUpdate extends UserOperation {
    public SessionStartUpdate(String appId, String onesignalId, String externalId) {
        super("track-session-start");
        ModelProperties.putString(this, "appId", appId, 12);
        ModelProperties.putString(this, "onesignalId", onesignalId, 12);
        ModelProperties.putString(this, "externalId", externalId, 12);
    }

    public final String getOnesignalId() {
        return (String) readProperty("onesignalId", null);
    }

    @Override
    public String getApplyToRecordId() {
        return getOnesignalId();
    }

    @Override
    public String getCreateComparisonKey() {
        return "";
    }

    @Override
    public String getModifyComparisonKey() {
        return readProperty("appId", null) + ".User." + getOnesignalId();
    }

    @Override
    public GroupComparisonType getGroupComparisonType() {
        return GroupComparisonType.ALTER;
    }

    /** Can start once the user's id is no longer a local one. */
    @Override
    public boolean getCanStartExecute() {
        return !LocalIdUtil.isLocalId(getOnesignalId());
    }
}
