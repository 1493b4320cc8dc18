/*
 * Function1 that calls attach on its argument with the source and name captured at construction,
 * then returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class SubscriptionAction extends LambdaBase implements Function1 {
    public final SubscriptionSource source;
    public final String name;

    public SubscriptionAction(SubscriptionSource source, String name) {
        super(1);
        this.source = source;
        this.name = name;
    }

    @Override
    public final Object invoke(Object obj) {
        SubscriptionTarget target = (SubscriptionTarget) obj;
        // getClass forces a NullPointerException on a null argument before attach is reached.
        target.getClass();
        target.attach(this.source, this.name);
        return Unit.INSTANCE;
    }
}
