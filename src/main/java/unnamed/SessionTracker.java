package unnamed;

import java.time.ZoneId;

public final class SessionTracker implements Startable, SessionLifecycleListener {
    /**
     * Seconds; 86400 is one day.
     */
    private static final long MAX_OUTCOME_SESSION_TIMESPAN = 86400;
    private static final long MIN_SESSION_TIME = 1;
    public final OperationEnqueuer sender;
    public final SessionEventSource startSource;
    public final ConfigStore appIdProvider;
    public final IdentityStore identityProvider;
    public final PropertiesStore stateProvider;
    public final ConfigProvider configProvider;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() { }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public SessionTracker(OperationEnqueuer sender, SessionEventSource startSource, ConfigStore appIdProvider, IdentityStore identityProvider, PropertiesStore stateProvider, ConfigProvider configProvider) {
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
        // Updates only the timezone property; sendUserState also enqueues a session start.
        PropertiesModel properties = (PropertiesModel) this.stateProvider.getModel();
        String timezone = ZoneId.systemDefault().getId();
        ModelExtensions.setStringProperty(properties, "timezone", timezone, null, 12);
    }

    @Override
    public final void sendUserState() {
        PropertiesModel properties = (PropertiesModel) stateProvider.getModel();
        String curTimezone = ZoneId.systemDefault().getId();
        ModelExtensions.setStringProperty(properties, "timezone", curTimezone, null, 12);
        SessionStartUpdate session = new SessionStartUpdate(((ConfigModel) appIdProvider.getModel()).getAppId(), ((IdentityModel) identityProvider.getModel()).getOnesignalId(), ((IdentityModel) identityProvider.getModel()).getExternalId());
        OperationEnqueuer sender = this.sender;
        ((OperationQueue) sender).enqueue(session, true);
    }

    @Override
    public final void onSessionEnded(long sessionDuration) {
        // Milliseconds are truncated to whole seconds: 1999 ms gives 1, and under 1000 ms gives 0.
        long sessionSeconds = sessionDuration / 1000;
        // Durations under 1 second or over a day are only logged; the end update below is still
        // sent with that value.
        if (sessionSeconds < MIN_SESSION_TIME || sessionSeconds > MAX_OUTCOME_SESSION_TIMESPAN) {
            String sessionTagForLog = "SessionListener.onSessionEnded sending duration of " + sessionSeconds + " seconds";
            OneSignalLogger.log(LogLevel.INFO, sessionTagForLog, null);
        }
        SessionEndUpdate apiSession = new SessionEndUpdate(((ConfigModel) appIdProvider.getModel()).getAppId(), ((IdentityModel) identityProvider.getModel()).getOnesignalId(), ((IdentityModel) identityProvider.getModel()).getExternalId(), sessionSeconds);
        SvgPathParser.sendOperation(this.sender, apiSession);
        // The end update is sent before the follow-up block is launched.
        LocationStoreProvider.launchSuspend(new SessionEndedBlock(this, sessionSeconds, null), true);
    }

    @Override
    public final void start() {
        ((TimerState) startSource).subscribe(this);
    }
}
