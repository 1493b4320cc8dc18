package unnamed;

import kotlin.Unit;

import org.json.JSONObject;

public final class FrequencyCapParser extends AbstractFunctionBase implements UnaryCallback {
    public final ConfigBlock minutesSinceDisplayedHolder;
    public final ConfigBlock limitHolder;

    public FrequencyCapParser(ConfigBlock minutesHolder, ConfigBlock limitHolder) {
        super(1);
        this.minutesSinceDisplayedHolder = minutesHolder;
        this.limitHolder = limitHolder;
    }

    @java.lang.Override
    public final java.lang.Object invoke(java.lang.Object obj) {
        // Both holders are overwritten on every call. A later object replaces whatever values an
        // earlier one set.
        final JSONObject it = (JSONObject) obj;
        Integer minutes = JsonFields.optInteger(it, "minutes_since_displayed");
        this.minutesSinceDisplayedHolder.value = minutes;

        Integer limit = JsonFields.optInteger(it, "limit");
        this.limitHolder.value = limit;

        UnitValue unit = Unit.INSTANCE;
        return unit;
    }
}
