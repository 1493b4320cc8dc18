package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The push SDK's permission request service (OneSignal's RequestPermissionService): the callback
 * of each permission type ("LOCATION", "NOTIFICATION"), told how a request for it ended.
 */
public final class PresenterRegistry implements Host {
    public final Map presenters = new HashMap();
}
