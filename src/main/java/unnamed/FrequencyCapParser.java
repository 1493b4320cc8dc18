/*
 * Reads minutes_since_displayed and limit from a JSON object and stores each result in its own
 * holder, overwriting whatever an earlier call left there, then returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.json.JSONObject;

public final class FrequencyCapParser extends LambdaBase implements Function1 {
    public final FlowCollector3 minutesSinceDisplayedHolder;
    public final FlowCollector3 limitHolder;

    public FrequencyCapParser(FlowCollector3 minutesHolder, FlowCollector3 limitHolder) {
        super(1);
        this.minutesSinceDisplayedHolder = minutesHolder;
        this.limitHolder = limitHolder;
    }

    @java.lang.Override
    public final java.lang.Object invoke(java.lang.Object obj) {
        // The argument is cast without a check, so anything other than a JSONObject throws
        // ClassCastException.
        final JSONObject it = (JSONObject) obj;
        Integer minutes = AppUtilsKt.optInt(it, "minutes_since_displayed");
        this.minutesSinceDisplayedHolder.value = minutes;

        Integer limit = AppUtilsKt.optInt(it, "limit");
        this.limitHolder.value = limit;

        return Unit.INSTANCE;
    }
}
