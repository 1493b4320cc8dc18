package unnamed;

import com.onesignal.core.internal.operations.GroupComparisonType;

/**
 * The operation telling the backend that a session of the user ended, and how long it lasted (OneSignal's
 * TrackSessionEndOperation, as the app's SDK has it, with the user's external id).
 */
public final class SessionEndUpdate extends UserOperation {
    public SessionEndUpdate(String appId, String onesignalId, String externalId, long sessionTime) {
        super("track-session-end");
        ModelProperties.putString(this, "appId", appId, 12);
        ModelProperties.putString(this, "onesignalId", onesignalId, 12);
        ModelProperties.putString(this, "externalId", externalId, 12);
        setLongProperty("sessionTime", sessionTime, "NORMAL", false);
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
