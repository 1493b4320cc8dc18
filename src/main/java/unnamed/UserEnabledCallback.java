package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.json.JSONObject;

public final class UserEnabledCallback extends LambdaBase implements Function1 {
    public final FlowCollector3 holder;

    public UserEnabledCallback(FlowCollector3 flowCollector3) {
        super(1);
        this.holder = flowCollector3;
    }

    /**
     * Stores the optional "enabled" flag of the received JSON in the holder.
     *
     * @param obj the received JSON object
     * @return the unit value
     */
    @Override
    public final Object invoke(Object obj) {
        JSONObject receivedJson = (JSONObject) obj;
        this.holder.value = AppUtilsKt.optBoolean(receivedJson, "enabled");
        return Unit.INSTANCE;
    }
}
