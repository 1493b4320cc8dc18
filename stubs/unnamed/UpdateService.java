package unnamed;

import android.content.Context;

/**
 * Plain stand-in for the in-app update service. Updates come from the Play Store, which this
 * build cannot reach, so there is no client: every request answers "Play Store not found" (-9).
 */
public final class UpdateService {
    public static final PlayCoreLogger logger = new PlayCoreLogger("AppUpdateService");

    public final Context context;
    /** The Play Store connection; null, as no Play Store can be bound from this build. */
    public final UpdateServiceClient client;

    public UpdateService(Context context) {
        this.context = context;
        this.client = null;
    }
}
