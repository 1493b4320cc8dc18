package unnamed;

import java.lang.ref.WeakReference;

public final class WeakRefCheck extends yb2 implements pe1 {
    public static final WeakRefCheck INSTANCE = new WeakRefCheck();

    public WeakRefCheck() {
        super(1);
    }
    @Override
    public final Object invoke(Object input) {
        OneSignalAppSession session = (OneSignalAppSession)input;
        WeakReference reference = new WeakReference<>(session.applicationService.appContext);
        if (!ContextRefChecker.isValid(reference)) {
            session.sessionStore.clear();
        }
        return j75.a;
    }
}
