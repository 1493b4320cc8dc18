/*
 * Pairs a JSONArray with a JSONObject as an immutable value. equals and hashCode delegate to both
 * fields, combining hashes as 31 × array hash + object hash, and toString prints both. Both fields
 * must be non-null or these methods throw NullPointerException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationIntentExtras {
    public final JSONArray dataArray;

    public final JSONObject jsonData;

    public NotificationIntentExtras(
            JSONArray dataArray, JSONObject jsonData) {
        this.dataArray = dataArray;
        this.jsonData = jsonData;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NotificationIntentExtras)) return false;
        NotificationIntentExtras that = (NotificationIntentExtras) other;
        return dataArray.equals(that.dataArray) && jsonData.equals(that.jsonData);
    }

    @Override
    public final int hashCode() {
        int result = dataArray.hashCode();
        result = 31 * result + jsonData.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "NotificationIntentExtras(dataArray=" + dataArray + ", jsonData=" + jsonData + ")";
    }
}
