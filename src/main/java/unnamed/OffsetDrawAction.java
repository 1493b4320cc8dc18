/*
 * Function that, given a session, fills it with each of two stored ARGB colors in turn, converting
 * the int through DatabaseQueries first.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OffsetDrawAction implements Function1 {

    public final int firstColor;
    public final int secondColor;

    public OffsetDrawAction(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    @Override
    public final Object invoke(Object obj) {
        Session session = (Session) obj;
        session.getClass();
        // A value of 0 means the entry is skipped.
        int firstColor = this.firstColor;
        if (firstColor != 0) {
            // Both calls pass the same trailing arguments; only the converted color differs.
            Session.fillColor(session, DatabaseQueries.fromArgbInt(firstColor), 0L, 0.0f, 0, 126);
        }
        int secondColor = this.secondColor;
        if (secondColor != 0) {
            // The second color is applied after the first, so the fills happen in field order.
            Session.fillColor(session, DatabaseQueries.fromArgbInt(secondColor), 0L, 0.0f, 0, 126);
        }
        return Unit.INSTANCE;
    }
}
