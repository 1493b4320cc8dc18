package unnamed;

/**
 * The push SDK's application service (OneSignal's IApplicationService), which
 * com.onesignal.core.internal.application.impl.a implements.
 */
public interface AppState {
}
