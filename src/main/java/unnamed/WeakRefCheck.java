/*
 * Singleton one-argument function. Given a session, it wraps a value held by the session's
 * application service in a weak reference and clears the session store when ContextRefChecker
 * rejects that reference. It always returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import java.lang.ref.WeakReference;

public final class WeakRefCheck extends Lambda implements Function1 {
    public static final WeakRefCheck INSTANCE = new WeakRefCheck();

    public WeakRefCheck() {
        super(1);
    }
    @Override
    public final Object invoke(Object input) {
        OneSignalAppSession session = (OneSignalAppSession)input;
        WeakReference reference = new WeakReference<>(session.applicationService.o);
        if (!ContextRefChecker.isValid(reference)) {
            session.sessionStore.clear();
        }
        return Unit.INSTANCE;
    }
}
