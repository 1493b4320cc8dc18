/*
 * Wraps an Activity as a one-argument Kotlin function that binds that activity to whatever
 * ActivityBinding it is given and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.app.Activity;

public final class ActivityInitializer extends LambdaBase implements Function1 {
    public final Activity activity;

    public ActivityInitializer(Activity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        ((ActivityBinding) obj).bind(this.activity);
        return Unit.INSTANCE;
    }
}
