/*
 * Keeps session-related user state in sync through the operation queue. start subscribes this
 * object to the session event source. sendUserState writes the current timezone into the
 * properties model and enqueues a session-start update built from the app id and the user's
 * identity ids. onSessionEnded enqueues a session-end update with the duration in seconds, then
 * launches a suspend block for that duration.
 */
package unnamed;

import com.onesignal.core.internal.config.ConfigModel;
import com.onesignal.core.internal.config.ConfigModelStore;
import com.onesignal.core.internal.operations.IOperationRepo;
import com.onesignal.debug.LogLevel;
import com.onesignal.session.internal.outcomes.IOutcomeEventsController;
import com.onesignal.user.internal.identity.IdentityModel;
import com.onesignal.user.internal.identity.IdentityModelStore;
import com.onesignal.user.internal.properties.PropertiesModel;
import com.onesignal.user.internal.properties.PropertiesModelStore;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.time.ZoneId;

public final class SessionTracker implements Startable, SessionLifecycleListener {
    /**
     * Upper bound in seconds, one day. Durations outside the range from MIN_SESSION_TIME to this
     * value only trigger the info log in onSessionEnded.
     */
    private static final long MAX_OUTCOME_SESSION_TIMESPAN = 86400;
    private static final long MIN_SESSION_TIME = 1;
    public final IOperationRepo sender;
    public final SessionEventSource startSource;
    public final ConfigModelStore appIdProvider;
    public final IdentityModelStore identityProvider;
    public final PropertiesModelStore stateProvider;
    public final IOutcomeEventsController configProvider;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The fields keep the parameter names, but each field's type shows what it holds: config,
     * identity and properties model stores plus an outcome events controller.
     */
    public SessionTracker(IOperationRepo sender, SessionEventSource startSource, ConfigModelStore appIdProvider, IdentityModelStore identityProvider, PropertiesModelStore stateProvider, IOutcomeEventsController configProvider) {
        super();
        this.sender = sender;
        this.startSource = startSource;
        this.appIdProvider = appIdProvider;
        this.identityProvider = identityProvider;
        this.stateProvider = stateProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final void sendTimezone() {
        PropertiesModel properties = this.stateProvider.getModel();
        String timezone = ZoneId.systemDefault().getId();
        ModelExtensions.setStringProperty(properties, "timezone", timezone, null, 12);
    }

    @Override
    public final void sendUserState() {
        PropertiesModel properties = stateProvider.getModel();
        String curTimezone = ZoneId.systemDefault().getId();
        ModelExtensions.setStringProperty(properties, "timezone", curTimezone, null, 12);
        // The app id comes from the config model, and the OneSignal id and external id come from
        // the identity model. All are read at call time.
        SessionStartUpdate session = new SessionStartUpdate(appIdProvider.getModel().getAppId(), identityProvider.getModel().getOnesignalId(), identityProvider.getModel().getExternalId());
        IOperationRepo sender = this.sender;
        // The start update is enqueued with true, and the end update in onSessionEnded with false.
        sender.enqueue(session, true);
    }

    @Override
    public final void onSessionEnded(long sessionDuration) {
        // Integer division truncates milliseconds to whole seconds. For example, 1500 ms becomes 1
        // second, and 999 ms becomes 0 seconds, which is below MIN_SESSION_TIME.
        long sessionSeconds = sessionDuration / 1000;
        // An out-of-range duration is only logged here. The end update below is enqueued whatever
        // the duration.
        if (sessionSeconds < MIN_SESSION_TIME || sessionSeconds > MAX_OUTCOME_SESSION_TIMESPAN) {
            String sessionTagForLog = "SessionListener.onSessionEnded sending duration of " + sessionSeconds + " seconds";
            OneSignalLogger.logWithThrowable(LogLevel.INFO, sessionTagForLog, null);
        }
        SessionEndUpdate apiSession = new SessionEndUpdate(appIdProvider.getModel().getAppId(), identityProvider.getModel().getOnesignalId(), identityProvider.getModel().getExternalId(), sessionSeconds);
        this.sender.enqueue(apiSession, false);
        // Runs after the end update is enqueued, with the same seconds value.
        FutureKt.launchSuspend(new SessionEndedBlock(this, sessionSeconds, null), true);
    }

    @Override
    public final void start() {
        ((TimerState) startSource).subscribe(this);
    }
}
