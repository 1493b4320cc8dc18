package unnamed;

import com.onesignal.core.internal.database.ICursor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reads the android_notification_id of the first row into the holder's value (null when there is
 * no row); obfuscated as NotificationIdReader in the app's build.
 */
public final class NotificationIdReader extends LambdaBase implements Function1 {
    public final FlowCollector3 holder;

    public NotificationIdReader(FlowCollector3 holder) {
        super(1);
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        ICursor cursor = (ICursor) value;
        holder.value = cursor.moveToFirst() ? Integer.valueOf(cursor.getInt("android_notification_id")) : null;
        return Unit.INSTANCE;
    }
}
