package unnamed;

import com.onesignal.core.internal.database.ICursor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reads the rows of the outcome table into outcomes (OneSignal's OutcomeEventsRepository reading
 * the events still to send): each row's name, weight, time and session time, and its source made
 * of the notification and in-app message ids it names as direct or indirect influences.
 */
public final class SessionOutcomeHandler extends LambdaBase implements Function1 {
    public final DatabaseHolder repository;
    public final List outcomes;

    public SessionOutcomeHandler(DatabaseHolder repository, List outcomes) {
        super(1);
        this.repository = repository;
        this.outcomes = outcomes;
    }

    @Override
    public final Object invoke(Object value) {
        ICursor cursor = (ICursor) value;
        if (cursor.moveToFirst()) {
            do {
                JSONArray notificationIds = ids(cursor.getOptString("notification_ids"));
                JSONArray iamIds = ids(cursor.getOptString("iam_ids"));
                String notificationType = cursor.getOptString("notification_influence_type");
                String iamType = cursor.getOptString("iam_influence_type");
                OutcomeSourceIds direct = new OutcomeSourceIds("direct".equalsIgnoreCase(notificationType) ? notificationIds : null, "direct".equalsIgnoreCase(iamType) ? iamIds : null);
                OutcomeSourceIds indirect = new OutcomeSourceIds("indirect".equalsIgnoreCase(notificationType) ? notificationIds : null, "indirect".equalsIgnoreCase(iamType) ? iamIds : null);
                OutcomeSourceInfo source = new OutcomeSourceInfo(direct.a == null && direct.b == null ? null : direct, indirect.a == null && indirect.b == null ? null : indirect);
                outcomes.add(new OutcomeEventParams(cursor.getString("name"), source, cursor.getFloat("weight"), cursor.getLong("session_time"), cursor.getLong("timestamp")));
            } while (cursor.moveToNext());
        }
        return Unit.INSTANCE;
    }

    private static JSONArray ids(String stored) {
        try {
            return stored == null ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
