/*
 * Singleton one-argument Kotlin function that ignores its argument and returns the object held in
 * a.instance, or a newly constructed a when that field is null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import com.onesignal.core.internal.application.impl.a;

public final class ApplicationServiceFactory extends LambdaBase implements Function1 {
    public static final ApplicationServiceFactory INSTANCE = new ApplicationServiceFactory();

    public ApplicationServiceFactory() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        // reuse the existing instance when one has already been created
        a existing = a.instance;
        return existing == null ? new a() : existing;
    }
}
