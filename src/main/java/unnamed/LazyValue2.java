/*
 * Service registration that builds its value on the first resolve call by passing the provider to
 * the initializer, then returns that stored value.
 */
package unnamed;

import com.onesignal.common.services.IServiceProvider;
import com.onesignal.common.services.ServiceRegistration;
import kotlin.jvm.functions.Function1;

public final class LazyValue2
extends ServiceRegistration {
    public Object value;
    public final Function1 initializer;

    public LazyValue2(Function1 initializer) {
        super();
        this.initializer = initializer;
    }

    @Override
    public final Object resolve(IServiceProvider scope) {
        Object object = this.value;
        // A null result is never kept, so an initializer that returns null runs again on every
        // resolve.
        if (object != null) {
            return object;
        }
        this.value = object = this.initializer.invoke(scope);
        return object;
    }
}
